/*
 * Shows the user's shop: a header and panel filled from ShopService, a scroll view whose offset
 * fades in the search bar, and search and share buttons. loadShop runs in onViewCreated and again
 * when onNewIntent receives marker value 3. Its result is kept in shop, which the share button
 * needs. onScroll turns the scroll offset into the search bar's background alpha and the share
 * icon colour.
 */
package com.torvilor.weimai.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torvilor.weimai.R;
import com.torvilor.weimai.activity.SearchActivity;
import com.torvilor.weimai.activity.SuccessActivityV2;
import com.torvilor.weimai.app.MessageHandler;
import com.torvilor.weimai.dto.ShopDTO;
import com.torvilor.weimai.service.ShopService;
import com.torvilor.weimai.ui.BaseFragment;
import com.torvilor.weimai.util.Constants;
import com.torvilor.weimai.util.DensityUtil;
import com.torvilor.weimai.util.UserPrefs;
import com.torvilor.weimai.widget.CustomListenerScrollView;
import com.torvilor.weimai.widget.ShopHeaderView;
import com.torvilor.weimai.widget.ShopPanelView;

public class ShopFragment extends BaseFragment implements View.OnClickListener, CustomListenerScrollView.OnScrollListener {

	private ShopHeaderView headerView;
	private ShopPanelView panelView;
	private ShopDTO shop;
	private CustomListenerScrollView scrollView;
	private RelativeLayout searchBar;
	private ImageView shareIcon;
	/**
	 * The scroll distance in pixels over which the bar fades in; set to 30dp in onViewCreated and
	 * zero before that.
	 */
	private int scrollThreshold = 0;

	private void loadShop() {
		// Each call registers a new anonymous handler. Its result replaces shop and is bound to
		// both header and panel.
		ShopService.getShopInfo(new MessageHandler() {
			@Override
			public void onMessageReceived(Message msg) {
				shop = (ShopDTO) msg.obj;
				// A null result still overwrites shop, so sharing does nothing until a later load
				// succeeds.
				if (shop != null) {
					headerView.bindShop(shop);
					panelView.setShop(shop);
				}
			}

			// Errors are ignored, so the header and panel keep whatever they last showed.
			@Override
			public void onMessageError(Message msg) {

			}
		}, UserPrefs.getUserId(), UserPrefs.getUserToken());
	}

	@Override
	public void onTabSelected(String text) {
	}

	@Override
	public void onNewIntent(Intent intent) {
		// A missing extra reads as -1, so only an explicit 3 reloads the shop.
		if (intent.getIntExtra(Constants.Marker.class.getName(), -1) == 3) {
			loadShop();
		}
	}

	@Override
	public void onScroll(int scrollY) {
		// Up to 5px the bar is transparent with a white icon. Up to the threshold it fades in, and
		// beyond that it stays at 230.
		if (scrollY <= 5) {
			searchBar.getBackground().setAlpha(0);
			shareIcon.setImageResource(R.drawable.ic_shop_share_white);
		} else if (scrollY <= scrollThreshold) {
			// With a 60px threshold, scrollY 30 gives 0.9 × 30 / 60 × 255 = 114.75, truncated to
			// 114. At the threshold it reaches 229, just below the fixed 230.
			int alpha = (int) (((0.9f * scrollY) / scrollThreshold) * 255);
			searchBar.getBackground().setAlpha(alpha);
			shareIcon.setImageResource(R.drawable.ic_shop_share_gray);
		} else {
			searchBar.getBackground().setAlpha(230);
			shareIcon.setImageResource(R.drawable.ic_shop_share_gray);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ly_search:
			Intent searchIntent = new Intent(getActivity(), SearchActivity.class);
			searchIntent.putExtra("user_mode", 1);
			startActivity(searchIntent);
			break;
		case R.id.iv_share_shop:
			if (shop != null) {
				Intent intent = new Intent(getActivity(), SuccessActivityV2.class);
				intent.putExtra("shareUrl", shop.getUrl());
				intent.putExtra("itemName", shop.getName());
				// Falls back to a default icon URL when the shop has no icon.
				intent.putExtra("itemImg",
						TextUtils.isEmpty(shop.getIcon()) ? "http://static.shop.example/icon/ic_default_person.png" : shop.getIcon());
				// Tells SuccessActivityV2 that the share comes from the shop screen, as source 5.
				intent.putExtra("source", 5);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_shop, container, false);
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// headerView is assigned in onViewCreated, so this assumes the view was created before the
		// fragment is destroyed.
		headerView.stopNewsRotation();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Converts 30dp to pixels for this screen's density before any scroll event uses it.
		scrollThreshold = DensityUtil.dip2px(getActivity(), 30.0F);

		headerView = (ShopHeaderView) view.findViewById(R.id.v_shop_header);
		panelView = (ShopPanelView) view.findViewById(R.id.v_shop_panel);
		scrollView = (CustomListenerScrollView) view.findViewById(R.id.shop_scroll);
		scrollView.setOnScrollListener(this);
		searchBar = (RelativeLayout) view.findViewById(R.id.bar_search);
		shareIcon = (ImageView) view.findViewById(R.id.iv_share_shop);
		// Starts in the same state onScroll gives at offset 0: a transparent bar and a white icon.
		searchBar.getBackground().setAlpha(0);
		shareIcon.setImageResource(R.drawable.ic_shop_share_white);
		view.findViewById(R.id.ly_search).setOnClickListener(this);
		shareIcon.setOnClickListener(this);

		loadShop();
	}
}
