/*
 * Application base that installs the process crash handler on the main thread as soon as the app
 * starts.
 */
package com.torvilor.weimai.app;

import android.app.Application;

public class BaseApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		//替换默认捕获异常的handler
		Thread.currentThread().setUncaughtExceptionHandler(CrashHandler.getInstance());
	}
}
