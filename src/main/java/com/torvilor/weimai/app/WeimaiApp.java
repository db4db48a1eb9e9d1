/*
 * Application entry point that sets up multidex, a React Native host and the app's SDKs at process
 * start. attachBaseContext installs MultiDex before other code runs. onCreate stores a static
 * reference, runs BaseApplication's crash handler setup, then starts the trade, utility, image,
 * cloud, emoji, event bus and push services in order. The static reactBridge package is shared
 * between the React host and any code that reaches it through this class.
 */
package com.torvilor.weimai.app;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.support.multidex.MultiDex;

import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeInitCallback;
import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVOSCloud;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;
import com.torvilor.weimai.ReactNatives.ModifyNickPackage;
import com.torvilor.weimai.push.PushHelper;
import com.torvilor.weimai.util.AppUtils;
import com.torvilor.weimai.util.ImageOptions;
import com.torvilor.weimai.widget.emoji.EmojiUtils;

import java.util.Arrays;
import java.util.List;

import xiaofei.library.hermeseventbus.HermesEventBus;

public class WeimaiApp extends BaseApplication implements ReactApplication {
	public static ModifyNickPackage reactBridge = new ModifyNickPackage();
	private static Application application;
	public static Application getApplication() {
		return application;
	}
	public static void setApplication(Application application) {
		WeimaiApp.application = application;
	}
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// This must run before classes from secondary dex files load, which is why it sits here
		// rather than in onCreate.
		MultiDex.install(this);
	}
	/**
	 * 初始化表情管理者
	 */
	public void loadEmoji() {
		EmojiUtils.getInstace().getFileText(getApplicationContext());
	}

	private final ReactNativeHost reactNativeHost = new ReactNativeHost(this) {
		@Override
		public boolean getUseDeveloperSupport() {
			// Developer support follows the debuggable flag of the installed app, so it is on only
			// in debuggable builds.
			return (WeimaiApp.this.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		}

		@Override
		protected List<ReactPackage> getPackages() {
			return Arrays.<ReactPackage>asList(
					new MainReactPackage(),
					reactBridge
			);
		}
	};

	@Override
	public ReactNativeHost getReactNativeHost() {
		return reactNativeHost;
	}

	@Override
	public void onCreate() {
		// This is set before super.onCreate so that getApplication() is non-null for anything the
		// startup chain calls.
		setApplication(this);
		super.onCreate();
		AlibcTradeSDK.asyncInit(this, new AlibcTradeInitCallback() {
			@Override
			public void onSuccess() {
			}

			@Override
			public void onFailure(int code, String msg) {
			}
		});
		AppUtils.init(getApplicationContext());
		ImageOptions.initLoader();
		AVOSCloud.initialize(this, "YOUR_LEANCLOUD_APP_ID",
				"YOUR_LEANCLOUD_APP_KEY");
		AVAnalytics.enableCrashReport(this, true);
		loadEmoji();
		HermesEventBus.getDefault().init(this);
		PushHelper.getInstance().start();
	}
}
