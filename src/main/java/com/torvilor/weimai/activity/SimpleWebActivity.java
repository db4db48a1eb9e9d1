/*
 * Shows a web page in the base class's WebView, taking the address from the launching intent's
 * "url" extra, or from its "href" extra when that is empty. Page JavaScript reaches the activity
 * itself as "item": script can open a link in ItemWebActivity, or call showCallDialog, which
 * stores a phone number and shows a bottom sheet whose buttons dial, text or copy it. The back
 * button steps back through WebView history before closing the activity.
 */
package com.torvilor.weimai.activity;

import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;

import com.torvilor.weimai.R;
import com.torvilor.weimai.ui.BaseWebActivity;
import com.torvilor.weimai.util.AppUtils;

import org.apache.commons.lang3.StringUtils;

public class SimpleWebActivity extends BaseWebActivity {
	public static final String EXTRA_KEY_URL = "url";
	private Dialog contactDialog;
	/**
	 * Written by showCallDialog and read by each contact-sheet button, so the sheet acts on the
	 * most recently requested number.
	 */
	private String phoneNumber;
	private String url;

	@Override
	protected void loadUrl(WebView webView) {
		setUrl(url);
		webView.loadUrl(url);
		// The name "item" is what page script uses to call open and showCallDialog.
		webView.addJavascriptInterface(this, "item");
	}

	@Override
	protected void onCreate(Bundle instance) {
		// Read before super.onCreate so url is already set for any loadUrl call the base class
		// makes during its own setup.
		this.url = getIntent().getStringExtra(EXTRA_KEY_URL);
        if (StringUtils.isEmpty(url)) {
        	this.url = getIntent().getStringExtra("href");
        }
		super.onCreate(instance);
		TextView backButton = (TextView) findViewById(R.id.title_left_button);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Back closes the activity only when the history is empty; otherwise it steps back
				// and restores the earlier page's title through the base class.
				if (webView.canGoBack()) {
					webView.goBack();
					setPrevWebViewTitile();
				} else {
					finish();
				}
			}
		});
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
						// ACTION_DIAL opens the dialer with the number filled in but does not
						// place the call.
						Intent i = new Intent(Intent.ACTION_DIAL,
								Uri.parse("tel:" + phoneNumber));
						SimpleWebActivity.this.startActivity(i);
						contactDialog.dismiss();
					}
				});
		contactDialog.findViewById(R.id.sms).setVisibility(View.VISIBLE);
		contactDialog.findViewById(R.id.sms).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						AppUtils.sendSms(SimpleWebActivity.this, phoneNumber, "");
						contactDialog.dismiss();
					}
				});
		contactDialog.findViewById(R.id.copy).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Below API 11 only the older android.text.ClipboardManager exists; newer
						// releases use android.content.ClipboardManager with a plain-text
						// ClipData.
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
	}

	@JavascriptInterface
	public void open(String url) {
		Intent intent = new Intent(this, ItemWebActivity.class);
		intent.putExtra("url", url);
		startActivity(intent);
	}

	@JavascriptInterface
	public void showCallDialog(final String phoneNumber) {
		SimpleWebActivity.this.phoneNumber = phoneNumber;
		// JavaScript interface calls arrive on a WebView background thread, so showing the dialog
		// is posted to the UI thread; the number is stored first so it is ready when a button is
		// pressed.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				contactDialog.show();
			}
		});
	}
}
