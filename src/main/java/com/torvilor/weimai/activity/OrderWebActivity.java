/*
 * Hosts an order's web page and lets that page's script call back into the activity under the name
 * "customer". The script hook is added only when the launch intent carries ship=true. The script
 * can open remarks, open the ship screen, or show a bottom contact dialog. That dialog dials,
 * texts or copies the phone number that the script last passed in. The back key and the left title
 * button both leave through exitWithTip. A RESULT_OK from the remark screen reloads the page.
 */
package com.torvilor.weimai.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;

import com.torvilor.weimai.R;
import com.torvilor.weimai.ui.BaseWebActivity;
import com.torvilor.weimai.util.AppUtils;

@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface", "NewApi" })
public class OrderWebActivity extends BaseWebActivity {

	private String source;
	private long orderId;
	private int orderStatus;

	@Override
	public void loadUrl(WebView webView) {
		// Read straight from the intent; this local hides the field. With the default of 0, no
		// page is loaded.
		long orderId = getIntent().getLongExtra("orderId", 0);
		if (orderId > 0) {
			webView.loadUrl(AppUtils.getOrderUrl(orderId));
			if (getIntent().getBooleanExtra("ship", false)) {
				webView.addJavascriptInterface(OrderWebActivity.this, "customer");
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			webView.reload();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		source = getIntent().getStringExtra("source");
		orderId = getIntent().getLongExtra("orderId", 0);
		// Defaults to -1 when the extra is absent. The ship button below is wired only for status
		// 2 together with a nonzero order id.
		orderStatus = getIntent().getIntExtra("orderStatus", -1);

		findViewById(R.id.title_left_button).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				exitWithTip();
			}
		});

		if (orderStatus == 2 && orderId != 0) {
			((TextView)findViewById(R.id.title_right_button)).setText("发货");
			findViewById(R.id.title_right_button).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					openShipActivity(String.valueOf(orderId));
				}
			});
		}
		
		actionDialog = new Dialog(this, R.style.DefaultDialogTheme);
		actionDialog.setContentView(R.layout.view_dialog_contact);
		actionDialog.getWindow().setWindowAnimations(R.style.MenuAnimation);
		actionDialog.getWindow().setGravity(Gravity.BOTTOM);
		actionDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		actionDialog.findViewById(R.id.call).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent callIntent = new Intent(Intent.ACTION_DIAL);
				// phoneNumber is whatever showCallDialog stored last. The dialog can only be
				// opened through that method, so the number is set before this runs.
				callIntent.setData(Uri.parse("tel:" + phoneNumber));
				startActivity(callIntent);
				actionDialog.dismiss();
			}
		});
		actionDialog.findViewById(R.id.sms).setVisibility(View.VISIBLE);
		actionDialog.findViewById(R.id.sms).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AppUtils.sendSms(OrderWebActivity.this, phoneNumber, "");
				actionDialog.dismiss();
			}
		});
		actionDialog.findViewById(R.id.copy).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// API levels below 11 lack ClipData and the android.content clipboard. They fall
				// back to the older text clipboard.
				if (AppUtils.getSdkVersion() < 11) {
					android.text.ClipboardManager c = (android.text.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
					c.setText(phoneNumber);
				} else {
					android.content.ClipboardManager c = (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
					ClipData clip = ClipData.newPlainText("phoneNomber", phoneNumber);
					c.setPrimaryClip(clip);
				}
				actionDialog.dismiss();
			}
		});
		actionDialog.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				actionDialog.dismiss();
				
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitWithTip();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void exitWithTip() {
		// The app event is sent only when the screen was opened with source "ship".
		if ("ship".equals(this.source)) {
			AppUtils.sendAppEvent(this, "收益");
		}

		finish();
	}

	private void openShipActivity(String orderId) {
		Intent shipIntent = new Intent(this, ShipActivity.class);
		// Sends the orderId field from the intent and ignores the string argument. Finishing this
		// activity means going back from the ship screen does not return here.
		shipIntent.putExtra("orderId", this.orderId);
		startActivity(shipIntent);
		finish();
	}

	@JavascriptInterface
	public void remark() {
		// Only opens when source is "order". Request code 1004 comes back through
		// onActivityResult, which reloads the page on RESULT_OK.
		if ("order".equals(source)) {
			Intent remarkIntent = new Intent(this, RemarkActivity.class);
			remarkIntent.putExtra("source", source);
			remarkIntent.putExtra("orderId", orderId);
			startActivityForResult(remarkIntent, 1004);
		}
	}

	@JavascriptInterface
	public void showShipActivity(String orderId) {
		openShipActivity(orderId);
	}

	private String phoneNumber;
	private Dialog actionDialog;

	@JavascriptInterface
	public void showCallDialog(long orderId, String customers_phone, String customer_name) {
		// Only the phone number is kept. The dialog's call, SMS and copy buttons all read it.
		phoneNumber = customers_phone;

		// Script interface calls arrive off the UI thread, so showing the dialog is posted to the
		// UI thread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				actionDialog.show();
			}
		});
	}

}
