/*
 * Displays a favorited product: image, title, formatted price, sold count, and tags for free
 * postage and group buying. setData binds from a favorites entry and does nothing when the entry
 * or its product is null. The action label switches between free stocking and buy now, depending
 * on the wholesale flag.
 */
package com.torvilor.weimai.widget;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvilor.weimai.R;
import com.torvilor.weimai.dto.v4.FavListItem;
import com.torvilor.weimai.dto.v4.MarkectProductFeed;
import com.torvilor.weimai.util.ImageOptions;
import com.torvilor.weimai.util.PriceFormatter;

/**
 * 收藏产品
 * 
 */
public class FavProductView extends FrameLayout {

	private FavListItem favItem;
	private ImageView imgView;
	private TextView titleView;
	private TextView profitView;
	private TextView priceView;
	private TextView postageView;
	private TextView groupView;
	private TextView buyView;

	public FavProductView(Context context) {
		super(context);
		initView();
	}

	private void initView() {
		inflate(getContext(), R.layout.vw_fav_product, this);
		setBackgroundColor(getResources().getColor(R.color.white));

		imgView = (ImageView) findViewById(R.id.iv_pic);
		titleView = (TextView) findViewById(R.id.tv_title);
		profitView = (TextView) findViewById(R.id.tv_profit);
		priceView = (TextView) findViewById(R.id.tv_price);
		groupView = (TextView) findViewById(R.id.tv_tuangou);
		postageView = (TextView) findViewById(R.id.tv_no_postage);
		buyView = (TextView) findViewById(R.id.freeorbuy);
	}

	public void setData(FavListItem favItem) {
		if (favItem != null && favItem.getProduct() != null) {
			this.favItem = favItem;
			MarkectProductFeed product = this.favItem.getProduct();
			
			titleView.setText(product.getTitle());
			// The fsprice value goes into the profit view, formatted by PriceFormatter.
			profitView.setText(PriceFormatter.priceText(product.getFsprice()));
			// The view named priceView shows the sold count: a count of 12 gives "已售12件" (12
			// sold).
			priceView.setText("已售" + product.getCuser_count() + "件");

			// A missing or zero postage counts as free shipping and shows the free-postage tag.
			if (product.getPostage() == null || product.getPostage() == 0) {
				postageView.setVisibility(View.VISIBLE);
			} else {
				postageView.setVisibility(View.GONE);
			}

			// Null is treated like 0, so the group-buy tag shows only for a non-zero flag.
			if (product.getIs_groupon() == null
					|| product.getIs_groupon() == 0) {
				groupView.setVisibility(View.GONE);
			} else {
				groupView.setVisibility(View.VISIBLE);
			}
			
			// Only a wholesale flag of exactly 1 shows "免费进货" (free stocking); any other value
			// shows "立即购买" (buy now).
			if (favItem.getProduct().getIs_wholesale() == 1) {
				buyView.setText("免费进货");
			} else {
				buyView.setText("立即购买");
			}
			com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(product.getFirstImage(),
					imgView, ImageOptions.getFavProductOptions());
		}
	}
}
