/*
 * Process-wide handler for uncaught exceptions: it logs the throwable, passes it to two crash
 * reporters, then kills the process.
 */
package com.torvilor.weimai.app;

import android.util.Log;

import com.analytics.report.ErrorReporter;
import com.torvilor.weimai.util.AppUtils;
import com.torvilor.weimai.util.CrashReporter;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /** CrashHandler的tag */
    private static final String TAG = CrashHandler.class.getName();

    private static CrashHandler instance;

    private CrashHandler() {
    }

    /**
     * crashhandler 引用
     */
    public static synchronized CrashHandler getInstance() {
        // The first call also makes this instance the default handler for every thread that has no
        // handler of its own.
        if (instance == null) {
            instance = new CrashHandler();
            Thread.setDefaultUncaughtExceptionHandler(instance);
        }
        return instance;
    }

    /**
     * 自定义错误代码处理
     */
    @Override
    public void uncaughtException(Thread t, Throwable ex) {
        Log.e(TAG, "handle uncaughtException ", ex);
        ErrorReporter.reportError(AppUtils.getContext(), ex);
        CrashReporter.logCrash(ex);
        // killProcess followed by exit stops the process here, so the app does not carry on in the
        // state that threw.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(1);
    }

}
