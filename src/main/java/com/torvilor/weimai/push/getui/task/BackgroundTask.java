/*
 * Runs work off the caller's thread on one shared HandlerThread named "getui". start runs the
 * before-callback on the caller's thread, then posts execute and the after-callback as one unit,
 * so the after-callback sees the work finished. Tasks from every subclass share this queue and run
 * one at a time in the order they were posted.
 */
package com.torvilor.weimai.push.getui.task;

import android.os.Handler;
import android.os.HandlerThread;

import com.torvilor.weimai.push.getui.GetuiCallback;

public abstract class BackgroundTask {
    protected static final String TAG = BackgroundTask.class.getSimpleName();
    /**
     * Created and started once, when the class loads; the static block binds the Handler to its
     * looper.
     */
    private static HandlerThread handlerThread = new HandlerThread("getui");
    private static Handler handler;
    private GetuiCallback beforeCallback;
    private GetuiCallback afterCallback;

    static {
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    public BackgroundTask(GetuiCallback beforeCallback, GetuiCallback afterCallback) {
        this.beforeCallback = beforeCallback;
        this.afterCallback = afterCallback;
    }

    protected abstract void execute();


    public void start() {
        if (beforeCallback != null) {
            beforeCallback.run();
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                BackgroundTask.this.execute();
                if (afterCallback != null) {
                    afterCallback.run();
                }
            }
        });
    }


}
