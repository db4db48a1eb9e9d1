/*
 * Displays a favorited shop from a favorites-list entry: logo, name and description. setData binds
 * only when the entry carries a merchant; otherwise the view is left unchanged.
 */
package com.torvilor.weimai.widget;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvilor.weimai.R;
import com.torvilor.weimai.dto.v4.FavListItem;
import com.torvilor.weimai.dto.v4.MarkectShopFeed;
import com.torvilor.weimai.util.ImageOptions;

/**
 * 收藏店铺
 * 
 */
public class FavMerchantView extends FrameLayout {

	private FavListItem favItem;
	private ImageView imgView;
	private TextView nameView;
	private TextView noticeView;

	public FavMerchantView(Context context) {
		super(context);
		initView();
	}

	private void initView() {
		inflate(getContext(), R.layout.vw_fav_merchant, this);
		setBackgroundColor(getResources().getColor(R.color.white));

		imgView = (ImageView) findViewById(R.id.iv_pic);
		nameView = (TextView) findViewById(R.id.tv_merchant_name);
		noticeView = (TextView) findViewById(R.id.tv_merchant_notice);

		// Shows the default shop avatar until real data is bound.
		imgView.setImageDrawable(ImageOptions.getDefaultShopAvatar());
	}

	public void setData(FavListItem favItem) {
		if (favItem != null && favItem.getMerchant() != null) {
			this.favItem = favItem;
			MarkectShopFeed shop = this.favItem.getMerchant();
			
			nameView.setText(shop.getShop_name());
			noticeView.setText(shop.getShop_description());
			
			// The avatar is reset to the default before the asynchronous load, so a reused view
			// does not show the previous shop's logo while the new one downloads.
			imgView.setImageDrawable(ImageOptions.getDefaultShopAvatar());
			com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(shop.getShop_logo(),
					imgView, ImageOptions.getMerchantPortraitOptions());
		}
	}
}
