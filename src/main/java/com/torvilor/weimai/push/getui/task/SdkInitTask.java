/*
 * Initializes the push SDK's PushManager with the application context on the getui background
 * thread. TAG2 gives its log lines this class's name, since the inherited TAG names
 * BackgroundTask.
 */
package com.torvilor.weimai.push.getui.task;

import android.util.Log;

import com.igexin.sdk.PushManager;
import com.torvilor.weimai.app.WeimaiApp;
import com.torvilor.weimai.push.getui.GetuiCallback;

public class SdkInitTask extends BackgroundTask {
    private static final String TAG2 = SdkInitTask.class.getSimpleName();



    public SdkInitTask(GetuiCallback beforeCallback, GetuiCallback afterCallback) {
        super(beforeCallback, afterCallback);
    }



    @Override
    protected void execute() {
        Log.d(TAG2, "initializing getui sdk...");
        PushManager.getInstance().initialize(WeimaiApp.getApplication().getApplicationContext());
    }
}
