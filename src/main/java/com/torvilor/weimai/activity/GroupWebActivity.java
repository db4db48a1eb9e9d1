/*
 * Displays a web page in a WebView for the group-buy section, with a back button and a share
 * button in the title bar. Sharing builds a ShareSelectDialog from the "url" intent extra.
 * Activity results are forwarded to that dialog's SSO handler so a share authorization started
 * from it can complete.
 */
package com.torvilor.weimai.activity;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.torvilor.weimai.R;
import com.torvilor.weimai.dialog.ShareSelectDialog;

import org.apache.commons.lang3.StringUtils;
import com.torvilor.weimai.ui.BaseWebActivity;

public class GroupWebActivity extends BaseWebActivity implements View.OnClickListener {
	public ShareSelectDialog shareDialog;
	private WebView webView;

	@Override
	protected void onTitleChanged(String title) {
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
	}

	@Override
	public void initViews() {
		setContentView(R.layout.act_group_web);
		webView = (WebView) findViewById(R.id.webView);

		setTitleText("团购专区");
		findViewById(R.id.title_left_button).setOnClickListener(this);
		findViewById(R.id.title_right_button).setOnClickListener(this);
	}

	@Override
	protected WebView getWebView() {
		return webView;
	}

	private void share() {
		String url = getIntent().getStringExtra("url");
		// A null or empty url extra shows no dialog.
		if (!StringUtils.isEmpty(url)) {
			// String.replace swaps every occurrence, so "a?user_type=1" becomes "a?user_type=0".
			url = url.replace("user_type=1", "user_type=0");
			shareDialog = new ShareSelectDialog(this, url, "优店-团购专区", url, "http://static.shop.example/icon/ic_default_person.png", 0L);
			shareDialog.show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 将授权结果交给分享的SSO处理
		if (shareDialog != null && shareDialog.getShareAdapter() != null
				&& shareDialog.getShareAdapter().getSsoHandler() != null) {
			// Each link in the chain is checked because the dialog exists only after a share, and
			// its adapter or handler may be null; otherwise only super handles the result.
			shareDialog.getShareAdapter().getSsoHandler().authorizeCallBack(requestCode, resultCode, data);
		}

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_left_button:
			goBack();
			break;
		case R.id.title_right_button:
			share();
			break;
		default:
			break;
		}
	}

}
