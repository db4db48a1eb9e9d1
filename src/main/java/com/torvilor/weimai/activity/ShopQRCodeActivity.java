/*
 * Shows the QR code of a shop passed in the intent extra "shop", and offers sharing and a preview
 * of that shop. The QR image is a 400 by 400 JPEG for the shop URL. It is written to the app
 * directory on first view and reused from disk after that. loadShop and onClick each build the
 * file path the same way, so they must stay in step. Long-pressing the image opens the shop
 * preview, and activity results go to ShareHandler.
 */
package com.torvilor.weimai.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvilor.weimai.R;
import com.torvilor.weimai.dto.ShopDTO;
import com.torvilor.weimai.util.CrashReporter;
import com.torvilor.weimai.util.QrCodeGenerator;
import com.torvilor.weimai.util.ShareHandler;
import com.torvilor.weimai.widget.swipe.app.SwipeBackActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sina.weibo.sdk.utils.MD5;

import java.io.File;

public class ShopQRCodeActivity extends SwipeBackActivity implements View.OnClickListener, View.OnLongClickListener {
	private ImageView qrImage;
	private ShareHandler shareHelper;
	private ShopDTO shop;

	private void loadShop() {
		if (shop != null) {
			// The QR image is cached on disk, keyed by the MD5 of the shop URL
			final String path = CrashReporter.getAppDirectory() + "/qr_" + MD5.hexdigest(shop.getUrl()) + ".jpg";
			// A cached file is shown at once. Otherwise the image is generated in the background
			// and shown once it has been written.
			if (new File(path).exists()) {
				ImageLoader.getInstance().displayImage("file://" + path, qrImage);
			} else {
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						// This runs off the main thread, and it writes the QR for the shop URL to
						// the same path that onPostExecute then displays on the UI thread.
						QrCodeGenerator.saveQrCode(shop.getUrl(), 400, 400, null, path);
						return null;
					}

					@Override
					protected void onPostExecute(Void aVoid) {
						super.onPostExecute(aVoid);
						ImageLoader.getInstance().displayImage("file://" + path, qrImage);
					}
				}.execute();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results go on to ShareHandler so it can finish share flows it started from this
		// activity.
		shareHelper.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		String qrPath = CrashReporter.getAppDirectory() + "/qr_" + MD5.hexdigest(shop.getUrl()) + ".jpg";
		switch (v.getId()) {
			case R.id.title_left_button:
				finish();
				break;
			case R.id.tv_share_weibo:
				shareHelper.shareWeibo(qrPath);
				break;
			case R.id.tv_share_weixin:
				// WeChat chat and Moments share the same call, told apart only by this first
				// argument: 1 here and 0 for Moments.
				shareHelper.shareWeixinImage(1, qrPath);
				break;
			case R.id.tv_share_moments:
				shareHelper.shareWeixinImage(0, qrPath);
				break;
			case R.id.tv_share_qq:
				shareHelper.shareQQImage(qrPath);
				break;
			// QQ Zone uses exactly the same call as plain QQ.
			case R.id.tv_share_qq_zone:
				shareHelper.shareQQImage(qrPath);
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_shop_qr);
		setTitleText(getString(R.string.shop_qr_code));
		shop = (ShopDTO) getIntent().getSerializableExtra("shop");
		((TextView) findViewById(R.id.tv_shop_name)).setText(shop.getName());
		qrImage = (ImageView) findViewById(R.id.iv_qr_code);
		qrImage.setOnLongClickListener(this);

		findViewById(R.id.tv_share_weibo).setOnClickListener(this);
		findViewById(R.id.tv_share_weixin).setOnClickListener(this);
		findViewById(R.id.tv_share_moments).setOnClickListener(this);
		findViewById(R.id.tv_share_qq).setOnClickListener(this);
		findViewById(R.id.tv_share_qq_zone).setOnClickListener(this);
		findViewById(R.id.title_left_button).setOnClickListener(this);

		loadShop();

		shareHelper = new ShareHandler(this);
	}

	@Override
	public boolean onLongClick(View v) {
		if (shop != null) {
			Intent intent = new Intent(ShopQRCodeActivity.this, ShopPreviewActivity.class);
			intent.putExtra("href", shop.getUrl());
			intent.putExtra("shop", shop);
			startActivity(intent);
		}
		// Returning true consumes the long press.
		return true;
	}
}
