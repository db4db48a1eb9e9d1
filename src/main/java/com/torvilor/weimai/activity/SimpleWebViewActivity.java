/*
 * Shows the page named by the intent extras in a WebView with JavaScript on and caching off,
 * titled by the title extra, and exposes this activity to page scripts as "customer". Scripts call
 * showCallDialog to store a phone number and open a bottom dialog whose buttons call, text or copy
 * that number. Scripts call remark to open RemarkActivity, and a RESULT_OK return reloads the
 * page. Tapped links inside the shop.example domain open a new copy of this activity with the same
 * title, while other links go to the system.
 */
package com.torvilor.weimai.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.torvilor.weimai.R;
import com.torvilor.weimai.util.AppUtils;

@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface", "NewApi" })
@TargetApi(11)
public class SimpleWebViewActivity extends Activity {

	// Keys for the extras read in onCreate and written when opening a nested page; onCreate
	// expects the extras bundle to be present.
	public static String KEY_URL_IN_BUNDLE = "url";
	public static String KEY_TITLE_IN_BUNDLE = "title";
	private String title;
	private TextView titleView;
	private WebView webView;
	private Dialog contactDialog;
	// Set by showCallDialog; each dialog button reads it at click time, so it is null until a
	// script has called showCallDialog.
	private String phoneNumber;

	public void goBack(View view) {
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any request, including remark's 1004, is checked only by resultCode, so every OK result
		// reloads the page.
		if (resultCode == RESULT_OK) {
			webView.reload();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_simple_web_view);
		Bundle extras = getIntent().getExtras();
		title = extras.getString(KEY_TITLE_IN_BUNDLE);
		String url = extras.getString(KEY_URL_IN_BUNDLE);
		webView = (WebView) findViewById(R.id.webView1);
		WebSettings settings = webView.getSettings();
		settings.setBuiltInZoomControls(false);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setSaveFormData(false);
		settings.setJavaScriptEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setAppCacheEnabled(false);
		settings.setDomStorageEnabled(true);
		
		// Built once and reused for every showCallDialog call; it slides up from the bottom at
		// full width.
		contactDialog = new Dialog(this, R.style.DefaultDialogTheme);
		contactDialog.setContentView(R.layout.view_dialog_contact);
		contactDialog.getWindow().setWindowAnimations(R.style.MenuAnimation);
		contactDialog.getWindow().setGravity(Gravity.BOTTOM);
		contactDialog.getWindow().setLayout(
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);

		contactDialog.findViewById(R.id.call).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent i = new Intent(Intent.ACTION_CALL,
								Uri.parse("tel:" + phoneNumber));
						SimpleWebViewActivity.this.startActivity(i);
						contactDialog.dismiss();
					}
				});
		contactDialog.findViewById(R.id.sms).setVisibility(View.VISIBLE);
		contactDialog.findViewById(R.id.sms).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						AppUtils.sendSms(SimpleWebViewActivity.this, phoneNumber, "亲~");
						contactDialog.dismiss();
					}
				});
		contactDialog.findViewById(R.id.copy).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Below API 11 the older text-only clipboard is used; newer systems get a
						// plain-text ClipData.
						if (AppUtils.getSdkVersion() < 11) {
							ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
							clipboard.setText(phoneNumber);
						} else {
							android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
							ClipData clip = ClipData.newPlainText("phoneNomber",
									phoneNumber);
							clipboard.setPrimaryClip(clip);
						}
						contactDialog.dismiss();
					}
				});
		contactDialog.findViewById(R.id.cancel).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						contactDialog.dismiss();
					}
				});
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Uri uri = Uri.parse(url);
				// Prefixing a dot makes the suffix test match the bare host and its subdomains:
				// "m.shop.example" becomes ".m.shop.example" and matches, while "myshop.example"
				// becomes ".myshop.example" and does not. URIs with no host, such as tel:, also
				// take this branch.
				if (uri.getHost() == null || !("." + uri.getHost()).endsWith(".shop.example")) {
					// 站外网页和 tel:、sms: 等链接交给系统打开，不带本页的 customer 接口
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, uri));
					} catch (ActivityNotFoundException e) {
					}
					// Returning true keeps the WebView from loading the URI even when no app could
					// handle it.
					return true;
				}
				// An unknown hit-test type means the load was not a tap on a link, as with a
				// server redirect, so the WebView follows it in place.
				if (view.getHitTestResult() == null || view.getHitTestResult().getType() == WebView.HitTestResult.UNKNOWN_TYPE) {
					// 不是点击的链接（如服务器跳转），在本页打开
					return false;
				}
				// A tapped in-domain link opens a fresh instance carrying the current title, so
				// going back returns to the previous page.
				Intent mIntent = new Intent(SimpleWebViewActivity.this,
						SimpleWebViewActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putString(SimpleWebViewActivity.KEY_TITLE_IN_BUNDLE, title);
				mBundle.putString(SimpleWebViewActivity.KEY_URL_IN_BUNDLE,
						url.toString());
				mIntent.putExtras(mBundle);
				startActivity(mIntent);
				return true;
			}

		});
		webView.setWebChromeClient(new WebChromeClient());
		webView.loadUrl(url);
		webView.addJavascriptInterface(this, "customer");
		findViewById(R.id.title_left_button).setClickable(true);
		titleView = (TextView) findViewById(R.id.webViewTitle);
		titleView.setText(title);
	}

	@JavascriptInterface
	public void remark(String phoneNumber) {
		Intent intent = new Intent(this, RemarkActivity.class);
		intent.putExtra("phoneNumber", phoneNumber);
		startActivityForResult(intent, 1004);
	}

	@JavascriptInterface
	public void showCallDialog(long id, final String phoneNumber,
			final String name) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				contactDialog.show();
			}
		});
		this.phoneNumber = phoneNumber;
	}
}
