/*
 * Shows a shop card in a feed, with logo, name, description, a strip of product pictures and a
 * favorite control, and asks the server to add or remove the shop as a favorite. One click
 * listener serves the whole card, the favorite icon, the more icon, and the cancel item of the
 * menu dialog that the more icon opens. The shop's favorite flag decides which icon shows: a
 * favorited shop shows the more icon, from which the favorite can be cancelled, and any other shop
 * shows the favorite icon. A server success updates the flag and the icons, and on failure nothing
 * changes.
 */
package com.torvilor.weimai.widget;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torvilor.weimai.R;
import com.torvilor.weimai.activity.ItemWebActivity;
import com.torvilor.weimai.dialog.FavOprDialog;
import com.torvilor.weimai.dto.v4.FavResult;
import com.torvilor.weimai.dto.v4.MarkectProductFeed;
import com.torvilor.weimai.dto.v4.MarkectShopFeed;
import com.torvilor.weimai.net.acc.FavAdd;
import com.torvilor.weimai.net.acc.FavDel;
import com.torvilor.weimai.net.http.WeimaiHttpResponseHandler;
import com.torvilor.weimai.net.requestparams.FavAddParams;
import com.torvilor.weimai.net.result.BaseApiResult;
import com.torvilor.weimai.util.ImageOptions;
import com.torvilor.weimai.util.ToastUtils;
import com.torvilor.weimai.util.UserPrefs;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏店铺
 * 
 */
public class FavShopFeedView extends FrameLayout {

	private MultiPictureView picsView;
	private MarkectShopFeed shopFeed;
	private ImageView logoView;
	private TextView nameView;
	private TextView descView;
	private ImageView moreView;
	private ImageView favView;

	private FavOprDialog moreDialog;
	private int position;

	/**
	 * A tap on the card itself is matched by reference before the id switch, so it opens the shop
	 * page instead of reaching a case.
	 */
	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == FavShopFeedView.this) {
				Intent webIntent = new Intent(getContext(),
						ItemWebActivity.class);
				// The shop page URL carries the shop id, user id, token, an empty storyUid and a
				// platform marker as query parameters.
				StringBuilder url = new StringBuilder(
						"https://store.example/wholesale/merchant#?");
				url.append("mid=").append(shopFeed.getMid()).append("&uid=")
						.append(UserPrefs.getUserId()).append("&token=")
						.append(UserPrefs.getUserToken()).append("&storyUid=")
						.append("&from=android");
				webIntent.putExtra("url", url.toString());
				getContext().startActivity(webIntent);
			} else {
				switch (v.getId()) {
				case R.id.iv_more:
					showMoreDialog();
					break;
				case R.id.iv_fav:
					addFavorite();
					break;
				case R.id.fav_cancel:
					cancelFavorite();
					// The dialog closes right after the request is sent, not when it completes;
					// moreDialog is set only by showMoreDialog, which opens the dialog this item
					// belongs to.
					moreDialog.dismiss();
					break;
				}
			}
		}
	};

	public FavShopFeedView(Context context) {
		super(context);
		initView();
	}

	/**
	 * 初始化界面布局
	 */
	private void initView() {
		inflate(getContext(), R.layout.view_feed_item, this);
		picsView = (MultiPictureView) findViewById(R.id.pics);
		logoView = (ImageView) findViewById(R.id.iv_portrait);
		nameView = (TextView) findViewById(R.id.tv_nick);
		moreView = (ImageView) findViewById(R.id.iv_more);
		favView = (ImageView) findViewById(R.id.iv_fav);
		descView = (TextView) findViewById(R.id.desc);

		moreView.setOnClickListener(clickListener);
		favView.setOnClickListener(clickListener);
		// Because the card has the same listener, any tap outside the two icons opens the shop
		// page.
		setOnClickListener(clickListener);
	}

	/**
	 * 更新"取消收藏"按钮
	 */
	private void updateFavButton() {
		if (shopFeed.getIs_favorite()) {
			moreView.setVisibility(VISIBLE);
			favView.setVisibility(GONE);
		} else {
			moreView.setVisibility(GONE);
			favView.setVisibility(VISIBLE);
		}
	}

	/**
	 * 绑定界面数据
	 */
	private void bindShop() {
		// logo
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(shopFeed.getShop_logo(),
				logoView, ImageOptions.getShopPortraitOptions());

		// 店铺名称
		nameView.setText(shopFeed.getShop_name());
		// 店铺描述
		descView.setText(shopFeed.getShop_description());
		// "取消收藏"按键
		updateFavButton();

		// 店铺商品（非必须）
		List<MarkectProductFeed> products = shopFeed.getProducts();
		// With no products the picture strip is left untouched, so a reused card keeps its earlier
		// pictures.
		if (products != null && products.size() != 0) {
			int count = products.size();
			List<String> pics = new ArrayList<String>();
			for (int i = 0; i < count; i++) {
				pics.add(products.get(i).getFirstImage());
			}
			// The same list fills both slots of the array given to MultiPictureView.
			picsView.setPictures(new List[] { pics, pics });
		}
	}

	/**
	 * 添加收藏
	 */
	private void addFavorite() {
		FavAddParams addParams = new FavAddParams();
		// 收藏类型：店铺
		addParams.setType(2);
		// int类型的id
		addParams.setData_id(Integer.parseInt(shopFeed.getMid()));

		WeimaiHttpResponseHandler handler = new WeimaiHttpResponseHandler() {

			public void handleFailure(int statusCode, FavResult content) {

			}

			public void handleSuccess(FavResult content) {
				shopFeed.setIs_favorite(true);
				updateFavButton();
				ToastUtils.showToast(getContext(), Toast.LENGTH_SHORT,
						"恭喜，店铺收藏成功!");
			}

			// The base result is cast to FavResult before it reaches the typed callbacks.
			@Override
			public void onFailure(int statusCode, BaseApiResult result) {
				handleFailure(statusCode, (FavResult) result);
			}

			@Override
			public void onSuccess(BaseApiResult result) {
				handleSuccess((FavResult) result);
			}
		};

		FavAdd access = new FavAdd(addParams, handler);
		access.access();
	}

	/**
	 * 显示操作菜单
	 */
	private void showMoreDialog() {
		// The host context must be a FragmentActivity. This view's listener is passed in, so the
		// dialog's cancel item comes back through the same switch.
		moreDialog = new FavOprDialog((FragmentActivity) getContext(), clickListener);
		moreDialog.show();
	}

	/**
	 * 取消收藏
	 */
	private void cancelFavorite() {
		// Removal reuses the add parameters, with the same type and id, and sends them through
		// FavDel.
		FavAddParams addParams = new FavAddParams();
		// 收藏类型：店铺
		addParams.setType(2);
		// int类型的id
		addParams.setData_id(Integer.parseInt(shopFeed.getMid()));

		WeimaiHttpResponseHandler handler = new WeimaiHttpResponseHandler() {

			public void handleFailure(int statusCode, FavResult content) {
			}

			public void handleSuccess(FavResult content) {
				shopFeed.setIs_favorite(false);
				updateFavButton();
				ToastUtils.showToast(getContext(), Toast.LENGTH_SHORT, "取消店铺收藏成功");
			}

			@Override
			public void onFailure(int statusCode, BaseApiResult result) {
				handleFailure(statusCode, (FavResult) result);
			}

			@Override
			public void onSuccess(BaseApiResult result) {
				handleSuccess((FavResult) result);
			}
		};

		FavDel access = new FavDel(addParams, handler);
		access.access();
	}

	/**
	 * 设置数据
	 * 
	 * @param product
	 * @param position
	 */
	public void setData(MarkectShopFeed product, int position) {
		this.position = position;

		// Rebinding is skipped when the same shop object is passed again; the position is stored
		// either way.
		if (product != null && this.shopFeed != product) {
			this.shopFeed = product;
			bindShop();
		}
	}
}
