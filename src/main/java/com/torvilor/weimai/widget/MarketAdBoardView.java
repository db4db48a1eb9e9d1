/*
 * Inflates a board of five tappable images and turns each tap into a screen launch. Four of them
 * open the ad product list with a numeric type in the "list_type" extra, and the fifth opens an
 * in-app web page for the current user.
 */
package com.torvilor.weimai.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.torvilor.weimai.R;
import com.torvilor.weimai.activity.AdProductListActivity;
import com.torvilor.weimai.activity.GroupWebActivity;
import com.torvilor.weimai.util.UserPrefs;

public class MarketAdBoardView extends FrameLayout implements View.OnClickListener{

	public MarketAdBoardView(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initView();
	}

	public MarketAdBoardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public MarketAdBoardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public MarketAdBoardView(Context context) {
		super(context);
		initView();
	}

	/**
	 * Runs from every constructor. This view is the one listener for all five images, so onClick
	 * tells them apart by id.
	 */
	private void initView() {
		inflate(getContext(), R.layout.view_market_ad_board, this);
		findViewById(R.id.iv_mk_baokuan).setOnClickListener(this);
		findViewById(R.id.iv_mk_changxiao).setOnClickListener(this);
		findViewById(R.id.iv_mk_high_profit).setOnClickListener(this);
		findViewById(R.id.iv_mk_recommend).setOnClickListener(this);
		findViewById(R.id.iv_mk_tuan).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		
		int id = v.getId();
		// Starts at 1, so a click from an id not handled below behaves like the first image.
		int listType = 1;
		switch (id) {
		case R.id.iv_mk_baokuan:{
			listType = 1;
			break;
		}
		case R.id.iv_mk_recommend:{
			listType = 2;
			break;
		}
		case R.id.iv_mk_high_profit:{
			listType = 3;
			break;
		}
		case R.id.iv_mk_changxiao:{
			listType = 4;
			break;
		}
		case R.id.iv_mk_tuan:{
			// Returns early so the product list activity below is not also started.
			openMallWeb();
			return;
		}
		}
		Intent intent = new Intent(getContext(), AdProductListActivity.class);
		intent.putExtra("list_type", listType);
		getContext().startActivity(intent);
	}
	
	/**
	 * 跳转到商城
	 */
	private void openMallWeb() {
		Intent intent = new Intent(getContext(), GroupWebActivity.class);
		// The query is appended piece by piece; for a user id of 42 the result ends in
		// "/list?user_type=1&c_userid=42".
		String url = "http://mall.example";
		url += "/list?";
		url += "user_type=1";
		url += "&c_userid=" + UserPrefs.getUserId();
		intent.putExtra("url", url);
		getContext().startActivity(intent);
	}
}
