/*
 * Builds the merchant "me" page: the shop's avatar and name, plus entries for orders, favorites,
 * opening a shop, feedback, customer service and settings. refresh asks ShopService for the shop
 * of the stored user id and token. The answer fills the header and tells an optional
 * StringCallback whether the user is logged in. The order, favorites, open-shop and feedback
 * entries check login through AppUtils.checkLogin first and do nothing when that check fails.
 */
package com.torvilor.weimai.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvilor.weimai.R;
import com.torvilor.weimai.activity.FavsActivity;
import com.torvilor.weimai.activity.FeedBackV5Activity;
import com.torvilor.weimai.activity.LoginActivityV2;
import com.torvilor.weimai.activity.OpenShopActivity;
import com.torvilor.weimai.activity.SettingsActivity;
import com.torvilor.weimai.app.MessageHandler;
import com.torvilor.weimai.dto.ShopDTO;
import com.torvilor.weimai.service.ShopService;
import com.torvilor.weimai.util.AlibcTradeHelper;
import com.torvilor.weimai.util.AppUtils;
import com.torvilor.weimai.util.UserPrefs;

import org.apache.commons.lang3.StringUtils;

/**
 * 我-商家页面
 */
public class MeFirmView extends LinearLayout implements View.OnClickListener{
	private CircleImageView avatarView;
	private TextView nameView;
	private ShopDTO shop;

	/**
	 * Receives "login" after shop info loads and "logout" when the request errors; it may be null.
	 */
	public StringCallback callback;

	public MeFirmView(Context context)  {
		super(context);
		initView();
	}

	private void initView() {
		inflate(getContext(), R.layout.fragment_me_firm, this);
		setBackgroundColor(getResources().getColor(R.color.bg_gray_comm));
		avatarView = (CircleImageView) findViewById(R.id.v_portrait);
		nameView = (TextView) findViewById(R.id.tv_name);
		nameView.setOnClickListener(this);
		findViewById(R.id.rv_order).setOnClickListener(this);
		findViewById(R.id.rv_fav).setOnClickListener(this);
		findViewById(R.id.rv_toshop).setOnClickListener(this);
		findViewById(R.id.rv_feedback).setOnClickListener(this);
		findViewById(R.id.rv_custom).setOnClickListener(this);
		findViewById(R.id.type_sets).setOnClickListener(this);
	}


	private void getShopInfo() {
		ShopService.getShopInfo(new MessageHandler() {

			@Override
			public void onMessageReceived(Message msg) {
				shop = (ShopDTO) msg.obj;
				// A received message without a shop updates nothing and triggers no callback.
				if (shop != null) {
					nameView.setText(shop.getName());
					// An empty icon leaves the current avatar in place.
					if (StringUtils.isNotEmpty(shop.getIcon())){
						com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(shop.getIcon(),avatarView);
					}

					if (callback != null)
						callback.onLoginState("login");
				}
			}

			@Override
			public void onMessageError(Message msg) {
				if (callback != null)
					callback.onLoginState("logout");
			}
		}, UserPrefs.getUserId(), UserPrefs.getUserToken());
	}

	/**
	 * Nothing loads at construction; the host must call refresh to fill the header.
	 */
	public void refresh() {
		getShopInfo();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			// Settings, the name and the service line work without checkLogin; orders, favorites,
			// opening a shop and feedback require it.
			case R.id.type_sets:
				getContext().startActivity(new Intent(getContext(), SettingsActivity.class));
				break;
			case R.id.tv_name:
				// Tapping the name opens the login screen only when its text contains "登录" (log
				// in); otherwise the tap does nothing.
				if (nameView.getText().toString().contains("登录")) {
					getContext().startActivity(new Intent(getContext(), LoginActivityV2.class));
				}
				break;
			case R.id.rv_order://全部交易
				if (AppUtils.checkLogin(getContext())){
					// The context must be an Activity for the order list to open.
					AlibcTradeHelper.openOrders((Activity)getContext());
				}
				break;
			case R.id.rv_fav:
				if (AppUtils.checkLogin(getContext()))
					getContext().startActivity(new Intent(getContext(), FavsActivity.class));
				break;
			case R.id.rv_toshop:
				if (AppUtils.checkLogin(getContext())){
					Intent it = new Intent(getContext(),OpenShopActivity.class);
					getContext().startActivity(it);
				}
				break;
			case R.id.rv_feedback:
				if (AppUtils.checkLogin(getContext()))
					getContext().startActivity(new Intent(getContext(), FeedBackV5Activity.class));
				break;
			case R.id.rv_custom:
				// DIAL only opens the dialer with the service number filled in; the user still
				// places the call.
				Intent phoneIntent = new Intent(
						"android.intent.action.DIAL", Uri.parse("tel:" + "4000000000"));
				getContext().startActivity(phoneIntent);
				break;
		}
	}
	
	/**
	 * Has the same effect as assigning the public callback field directly.
	 */
	public void setCallBack(StringCallback callBack){
		this.callback = callBack;
	}
}
