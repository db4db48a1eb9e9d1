/*
 * Hosts the React Native component weimaiRN and exchanges a nickname with it through the shared
 * WeimaiApp.reactBridge. The ORG_NICK extra goes to the bridge on create; when the JS side reports
 * a new nick, the trimmed text is returned as the content extra with RESULT_OK and the activity
 * finishes.
 */
package com.torvilor.weimai.activity;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.ReactActivity;
import com.torvilor.weimai.ReactNatives.NickCallback;
import com.torvilor.weimai.app.WeimaiApp;

public class MyReactActivity extends ReactActivity {

	private String orgNick;

	@Override
	protected String getMainComponentName() {
		return "weimaiRN";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		orgNick = getIntent().getStringExtra("ORG_NICK");
		//接收Android端传递过来的值
		WeimaiApp.reactBridge.setNick(orgNick);
		//接收js回调Android端得值
		WeimaiApp.reactBridge.setNickCallback(resultCallback);
	}

	// 接收js回调Android端得值
	private NickCallback resultCallback = new NickCallback() {

		@Override
		public void onNickChanged(String content) {
			Intent resultIntent = new Intent();
			resultIntent.putExtra("content",content.trim());
			setResult(RESULT_OK, resultIntent);
			finish();
		}
	};

}
