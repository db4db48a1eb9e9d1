/*
 * Broadcast receiver bound to one activity that calls its logout() for any received intent,
 * whatever its action or extras.
 */
package com.torvilor.weimai.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torvilor.weimai.ui.BaseActivity;

public class LogoutReceiver extends BroadcastReceiver {

    private BaseActivity activity;

    public LogoutReceiver(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.logout();
    }

}
