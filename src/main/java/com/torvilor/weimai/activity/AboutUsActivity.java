/*
 * Shows the about screen: it sets the title and version label, then wires button handlers that
 * open web pages in SimpleWebViewActivity, open the feedback or intro screen, or show a contact
 * dialog at the bottom of the screen. onCreate builds that dialog once and stores it in a field,
 * and popDialog only shows it, so popDialog relies on onCreate having run first. The dialog has
 * three buttons. One dials a fixed number, one copies that number to the clipboard, and one
 * cancels, and each dismisses the dialog afterwards.
 */
package com.torvilor.weimai.activity;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.torvilor.weimai.R;
import com.torvilor.weimai.util.AppUtils;
import com.torvilor.weimai.util.StatsUtil;
import com.torvilor.weimai.widget.swipe.app.SwipeBackActivity;

@TargetApi(11)
public class AboutUsActivity extends SwipeBackActivity {

	/**
	 * Created once in onCreate and reused by popDialog and by every button listener; it stays null
	 * until onCreate runs.
	 */
	private Dialog dialog;

	/**
	 * The View parameter matches the signature Android requires for an android:onClick handler and
	 * is not read.
	 */
	public void goAgreement(View view) {
		Log.d("weimai", "goAgreement");

		// 进入WebView
		Intent intent = new Intent(this, SimpleWebViewActivity.class);
		// The title and URL travel as bundle extras under the key constants that
		// SimpleWebViewActivity declares.
		Bundle bundle = new Bundle();
		bundle.putString(SimpleWebViewActivity.KEY_TITLE_IN_BUNDLE,
				getString(R.string.title_activity_agreement2));
		bundle.putString(SimpleWebViewActivity.KEY_URL_IN_BUNDLE,
				"http://mall.shop.example/store/wap/info.html");
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Same flow as goAgreement, but it uses the other agreement title string and a different page.
	 */
	public void goAgreement2(View view) {
		Log.d("weimai", "goAgreement2");

		// 进入WebView
		Intent intent = new Intent(this, SimpleWebViewActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString(SimpleWebViewActivity.KEY_TITLE_IN_BUNDLE,
				getString(R.string.title_activity_agreement));
		bundle.putString(SimpleWebViewActivity.KEY_URL_IN_BUNDLE,
				"http://mall.shop.example/store/wap/info2.html");
		intent.putExtras(bundle);
		startActivity(intent);
	}

	public void goBack(View view) {
		this.finish();
	}

	public void goFeedBack(View view) {
		startActivity(new Intent(this, FeedBackV5Activity.class));

	}

	public void goIntro(View view) {
		// 进入IntroActivity
		startActivity(new Intent(this, IntroActivity.class));
	}

	/**
	 * Opens a third web page, built the same way as the agreement handlers.
	 */
	public void goPrivacypolicy(View view) {
		Intent intent = new Intent(this, SimpleWebViewActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString(SimpleWebViewActivity.KEY_TITLE_IN_BUNDLE,
				getString(R.string.title_activity_privacypolicy));
		bundle.putString(SimpleWebViewActivity.KEY_URL_IN_BUNDLE,
				"http://mall.shop.example/store/wap/info3.html");
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);

		((TextView) findViewById(R.id.webViewTitle))
				.setText(getString(R.string.title_about_us));
		// Marks the title bar's left button clickable so that it receives taps.
		findViewById(R.id.title_left_button).setClickable(true);
		((TextView) findViewById(R.id.about_ver)).setText("微卖 版本"
				+ StatsUtil.getVersionName(this));

		// The dialog uses a custom theme and a window animation, sits at the bottom of the screen,
		// spans the full width and is only as tall as its content.
		dialog = new Dialog(this, R.style.DefaultDialogTheme);
		dialog.setContentView(R.layout.view_dialog_contact);
		dialog.getWindow().setWindowAnimations(R.style.MenuAnimation);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		dialog.findViewById(R.id.call).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Log.d("weimai", "打电话");
						// ACTION_DIAL opens the dialer with the number filled in but does not
						// place the call, so no call permission is needed.
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4001234567"));
						startActivity(intent);
						dialog.dismiss();
					}
				});

		dialog.findViewById(R.id.copy).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Log.d("weimai", "复制");
						// API 11 以下使用旧版剪贴板
						if (AppUtils.getSdkVersion() < 11) {
							ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
							cmb.setText("4001234567");
							dialog.dismiss();
						} else {
							android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE); 
							// The first argument is the clip's label and the second is the text
							// that gets copied.
							ClipData clip = ClipData.newPlainText("phoneNomber", "4001234567"); 
							clipboard.setPrimaryClip(clip);   
							dialog.dismiss();
						}
					}
				});

		dialog.findViewById(R.id.cancel).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
	}

	/**
	 * Shows the dialog built in onCreate; a call made before onCreate would find the field still
	 * null.
	 */
	public void popDialog(View view) {
		dialog.show();
	}
}
