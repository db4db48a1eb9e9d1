/*
 * Shows the current user's Alipay and Weibo bindings and sends taps to the screens that change
 * them. Each onResume fetches the user's bank card data into user and the shop info into shop, and
 * fills the Alipay and Weibo labels from the results. A tap on the Alipay row chooses among
 * BindAlipayActivity, BindPhoneActivity and IdentityActivity based on hasAlipay,
 * UserPrefs.isIncomeIdCheck and the user's bind-phone flag. A tap on the Weibo row opens
 * BindThirdPartActivity for a result, and onActivityResult writes the returned text back to the
 * label.
 */
package com.torvilor.weimai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import java.util.Iterator;

import com.torvilor.weimai.R;
import com.torvilor.weimai.app.MessageHandler;
import com.torvilor.weimai.dto.ShopDTO;
import com.torvilor.weimai.dto.ThirdPartDTO;
import com.torvilor.weimai.dto.UserDTO;
import com.torvilor.weimai.util.DebugLog;
import com.torvilor.weimai.util.UserPrefs;
import com.torvilor.weimai.service.IncomeService;
import com.torvilor.weimai.service.ShopService;
import com.torvilor.weimai.widget.swipe.app.SwipeBackActivity;

public class BindInfoActivity extends SwipeBackActivity implements OnClickListener {

	private TextView alipayView;
	private UserDTO user;
	private UserInfoCallback userCallback = new UserInfoCallback();
	/**
	 * Set to true once a non-empty Alipay value arrives; this class never sets it back to false.
	 */
	private boolean hasAlipay;
	private ShopDTO shopInfo;
	private ShopDTO shop;

	private TextView weiboView;

	/**
	 * When several third-party entries are typed "weibo", the last one in iteration order is kept.
	 */
	private ThirdPartDTO weiboPart;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		shopInfo = (ShopDTO) getIntent().getSerializableExtra("shop_info");
		setContentView(R.layout.act_bind_info);
		View left = findViewById(R.id.title_left_button);
		left.setVisibility(View.VISIBLE);
		left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
		setTitleText("绑定信息");
		alipayView = (TextView) findViewById(R.id.tv_ali);
		weiboView = (TextView) findViewById(R.id.tv_weibo);

		findViewById(R.id.ly_ali).setOnClickListener(this);
		findViewById(R.id.ly_weibo).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the labels refresh after the user returns from the bind
		// screens.
		IncomeService.getBankCard(userCallback, UserPrefs.getUserId(), UserPrefs.getUserToken());

		loadShopInfo();
	}

	private void loadShopInfo() {
		ShopService.getShopInfo(new MessageHandler() {

			@Override
			public void onMessageReceived(Message msg) {
				shop = (ShopDTO) msg.obj;
				if (shop == null) {
					return;
				}
				Iterator<ThirdPartDTO> iter = shop.getThirdParts().iterator();
				while (iter.hasNext()) {
					ThirdPartDTO obj = iter.next();
					// equals is called on the type itself, so each entry is expected to have a
					// non-null type.
					if (obj.getThirdPartType().equals("weibo")) {
						weiboPart = obj;
					}
				}

				if (weiboPart != null) {
					DebugLog.log("wwwww:;;;;;");
					weiboView.setText(weiboPart.getThirdPartName());
				}

			}

			@Override
			public void onMessageError(Message msg) {

			}
		}, UserPrefs.getUserId(), UserPrefs.getUserToken());
	}

	class UserInfoCallback extends MessageHandler {

		@Override
		public void onMessageReceived(Message msg) {
			user = (UserDTO) msg.obj;
			if (user != null) {
				if (!TextUtils.isEmpty(user.getAlipay())) {
					hasAlipay = true;
					alipayView.setText(user.getAlipay());
				}
			}
		}

		@Override
		public void onMessageError(Message msg) {
			if (!interceptLogout(BindInfoActivity.this, msg)) {
				return;
			}
		}
	}

	private void bindAlipay() {
		// Does nothing until the bank card call has delivered a user.
		if (user != null) {
			Intent intent = new Intent();
			intent.putExtra("bank", user.getBank());
			intent.putExtra("bankCard", user.getBankCard());
			intent.putExtra("identity", user.getIdentity());
			intent.putExtra("alipay", user.getAlipay());
			intent.putExtra("type", 2);
			// Without the income ID check flag, the user goes through BindPhoneActivity first,
			// with source "bind_alipay" and type 2. With the flag set, the user goes straight to
			// BindAlipayActivity with the same bank and Alipay extras.
			if (!UserPrefs.isIncomeIdCheck()) {
				intent.setClass(this, BindPhoneActivity.class);
				intent.putExtra("source", "bind_alipay");
				intent.putExtra("phone", user.getPhoneNumber());
				intent.putExtra("type", 2);
			} else {
				intent.setClass(this, BindAlipayActivity.class);
			}
			startActivity(intent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
			// 7010 is the request code used when the Weibo row opens BindThirdPartActivity. A
			// result with no data intent leaves the label unchanged.
			case 7010: {
				if (data == null) {
					break;
				}
				String content = data.getStringExtra("content");
				DebugLog.log("wwwww:" + content);
				weiboView.setText(content);
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.ly_ali: {
				// If Alipay is already bound, the tap leads to bindAlipay. Otherwise a bind-phone
				// flag of 1 opens IdentityActivity with source 1, and any other value opens
				// BindPhoneActivity with type 1.
				if (hasAlipay) {
					bindAlipay();
					return;
				}
				if (user != null) {
					Intent intent = new Intent();
					if (user.getBindPhone() == 1) {
						intent.setClass(this, IdentityActivity.class);
						intent.putExtra("source", 1);
						startActivity(intent);
					} else {
						intent.setClass(this, BindPhoneActivity.class);
						intent.putExtra("source", "bind_alipay");
						intent.putExtra("phone", user.getPhoneNumber());
						intent.putExtra("type", 1);
						startActivity(intent);
					}
				}
			}
			break;
			case R.id.ly_weibo: {
				Intent intent = new Intent(this, BindThirdPartActivity.class);
				// shop is still null here if the shop load has not yet returned.
				intent.putExtra("shop_info", shop);
				intent.putExtra("title", "微博");
				if (weiboPart != null) {
					intent.putExtra("content", weiboPart.getThirdPartName());
				}
				intent.putExtra("bind_type", 6);
				startActivityForResult(intent, 7010);
			}
			break;

		}
	}

}
