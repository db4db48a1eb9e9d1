/*
 * Displays a QR code for a product's item URL and lets the user share it. The image is cached in a
 * file named from an MD5 of the URL. generateQrCode either shows that file or builds it on a
 * background thread first. onClick recomputes the same path to hand the file to ShareHandler.
 * Long-pressing the code opens the URL in ItemWebActivity, and activity results are forwarded to
 * ShareHandler.
 */
package com.torvilor.weimai.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvilor.weimai.R;
import com.torvilor.weimai.dto.v4.ProductInfoMiddle;
import com.torvilor.weimai.util.CrashReporter;
import com.torvilor.weimai.util.QrCodeGenerator;
import com.torvilor.weimai.util.ShareHandler;
import com.torvilor.weimai.widget.swipe.app.SwipeBackActivity;
import com.sina.weibo.sdk.utils.MD5;

import java.io.File;

public class ProudctQRCodeActivity extends SwipeBackActivity implements View.OnClickListener, View.OnLongClickListener {
	private ProductInfoMiddle product;
	private ImageView qrImage;
	private ShareHandler shareHelper;

	private void generateQrCode() {
		if (product != null) {
			// Hashing the URL gives a stable file name, so the same product URL reuses one cached
			// image across visits.
			final String qrPath = CrashReporter.getAppDirectory() + "/qr_" + MD5.hexdigest(product.getItem_url())
					+ ".jpg";
			if (new File(qrPath).exists()) {
				ImageLoader.getInstance().displayImage("file://" + qrPath, qrImage);
			} else {
				// The QR image is written off the main thread and displayed only in onPostExecute,
				// which runs on the main thread after the file exists.
				new AsyncTask<Void, Void, Void>() {
					protected Void createQrInBackground(Void... params) {
						QrCodeGenerator.saveQrCode(product.getItem_url(), 400, 400, null, qrPath);
						return null;
					}

					protected void onQrReady(Void result) {
						super.onPostExecute(result);
						ImageLoader.getInstance().displayImage("file://" + qrPath, qrImage);
					}

					@Override
					protected Void doInBackground(Void... params) {
						return createQrInBackground(params);
					}

					@Override
					protected void onPostExecute(Void result) {
						onQrReady(result);
					}
				}.execute();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		shareHelper.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		// Uses the same path formula as generateQrCode, so every share points at the file that
		// method produced; product must be non-null here.
		final String qrPath = CrashReporter.getAppDirectory() + "/qr_" + MD5.hexdigest(product.getItem_url()) + ".jpg";
		switch (v.getId()) {
		case R.id.title_left_button:
			finish();
			break;
		case R.id.tv_share_weibo:
			shareHelper.shareWeibo(qrPath);
			break;
		case R.id.tv_share_weixin:
			// The chat and moments buttons differ only in the first argument passed to
			// shareWeixinImage.
			shareHelper.shareWeixinImage(1, qrPath);
			break;
		case R.id.tv_share_moments:
			shareHelper.shareWeixinImage(0, qrPath);
			break;
		case R.id.tv_share_qq:
			shareHelper.shareQQImage(qrPath);
			break;
		// Both QQ buttons make the same call with the same file.
		case R.id.tv_share_qq_zone:
			shareHelper.shareQQImage(qrPath);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_shop_qr);
		setTitleText(getString(R.string.product_qr_code));
		product = (ProductInfoMiddle) getIntent()
				.getSerializableExtra("product");
		((TextView) findViewById(R.id.tv_shop_name)).setText(product
				.getItemName());
		qrImage = (ImageView) findViewById(R.id.iv_qr_code);
		qrImage.setOnLongClickListener(this);
		findViewById(R.id.tv_share_weibo).setOnClickListener(this);
		findViewById(R.id.tv_share_weixin).setOnClickListener(this);
		findViewById(R.id.tv_share_moments).setOnClickListener(this);
		findViewById(R.id.tv_share_qq).setOnClickListener(this);
		findViewById(R.id.tv_share_qq_zone).setOnClickListener(this);
		findViewById(R.id.title_left_button).setOnClickListener(this);
		generateQrCode();
		// Created after generateQrCode starts; it only has to exist before the first click or
		// activity result reaches it.
		shareHelper = new ShareHandler(this);
	}

	@Override
	public boolean onLongClick(View v) {
		if (product != null) {
			Intent intent = new Intent(this, ItemWebActivity.class);
			intent.putExtra("url", product.getItem_url());
			startActivity(intent);
		}
		// Returning true consumes the long press, so no click is delivered afterwards.
		return true;
	}

}
