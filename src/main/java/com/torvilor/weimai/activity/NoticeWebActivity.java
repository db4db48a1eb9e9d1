/*
 * Displays the page given by the intent's "href" extra in the base web activity, always titled
 * "系统通知" whatever title the page reports.
 */
package com.torvilor.weimai.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.torvilor.weimai.ui.BaseWebActivity;

public class NoticeWebActivity extends BaseWebActivity {

	@Override
	protected void loadUrl(WebView webView) {
		webView.loadUrl(url);
	}

	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The URL is read before super.onCreate so it is already set if the base class calls
		// loadUrl during its own onCreate.
		url = getIntent().getStringExtra("href");
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void setWebViewTitile(String title) {
		titleView.setText("系统通知");
	}

}
