/*
 * Loads the goods page built from the intent's item id into the web view; a missing or
 * non-positive id leaves it empty.
 */
package com.torvilor.weimai.activity;

import android.annotation.SuppressLint;
import android.webkit.WebView;

import com.torvilor.weimai.ui.BaseWebActivity;
import com.torvilor.weimai.util.AppUtils;

@SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
public class ItemPreviewWebActivity extends BaseWebActivity {

	@Override
	protected void loadUrl(WebView webView) {
		long itemId = getIntent().getLongExtra("itemId", 0);
		if (itemId > 0) {
			String itemUrl = AppUtils.getGoodsUrl(itemId);
			webView.loadUrl(itemUrl);
		}
	}
}
