/*
 * Binds wholesale market items to the rows of a paged list and loads each page through the item
 * service for the current user. Rows are inflated once and reused through a holder in the view
 * tag, and the image comes from the supplied image loader. Depending on the item's status, a row
 * shows either a price or a status label in its place. Page results go to the message handler
 * given at construction.
 */
package com.torvilor.weimai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvilor.weimai.R;
import com.torvilor.weimai.app.MessageHandler;
import com.torvilor.weimai.dto.MarketItemDTO;
import com.torvilor.weimai.service.ItemService;
import com.torvilor.weimai.util.AppUtils;
import com.torvilor.weimai.util.UserPrefs;
import com.torvilor.weimai.widget.PagedAdapter;

public class MarketItemAdapter extends PagedAdapter<MarketItemDTO> {
	private Context context;
	private ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;
	private MessageHandler loadCallback;

	public MarketItemAdapter(Context context, MessageHandler loadCallback, ImageLoader loader, DisplayImageOptions options) {
		this.context = context;
		this.loadCallback = loadCallback;
		this.imageLoader = loader;
		this.displayOptions = options;
	}

	/**
	 * Statuses 0 and 1 show the price with the currency prefix and hide the label; statuses 2, 3
	 * and 4 hide the price and show a fixed label. Any other status changes neither view, so a
	 * recycled row keeps the text and visibility it had for its previous item.
	 */
	private void bindStatus(TextView price, TextView status, int itemstatus, String priceText) {
		switch (itemstatus) {
		case 0:
		case 1:
			price.setText(this.context.getResources().getString(R.string.currency) + priceText);
			status.setVisibility(View.GONE);
			price.setVisibility(View.VISIBLE);
			break;
		case 2:
			status.setText("立即进货");
			status.setVisibility(View.VISIBLE);
			price.setVisibility(View.GONE);
			break;
		case 3:
			status.setText("审核中");
			status.setVisibility(View.VISIBLE);
			price.setVisibility(View.GONE);
			break;
		case 4:
			status.setText("已铺货");
			status.setVisibility(View.VISIBLE);
			price.setVisibility(View.GONE);
			break;
		}
	}

	@Override
	public View createItemView(int position, View view, ViewGroup parent) {
		Object item = this.getItem(position);
		View v = null;
		if (item instanceof MarketItemDTO) {
			MarketItemDTO dto = (MarketItemDTO) item;
			MarketItemViewHolder holder;
			if (view == null) {
				holder = new MarketItemViewHolder();
				v = LayoutInflater.from(context).inflate(R.layout.view_market_item, null);
				holder.image = (ImageView) v.findViewById(R.id.item_img);
				holder.title = (TextView) v.findViewById(R.id.item_title);
				holder.price = (TextView) v.findViewById(R.id.item_price);
				holder.status = (TextView) v.findViewById(R.id.item_status);
				holder.banner = (TextView) v.findViewById(R.id.item_banner);
				holder.sellers = (TextView) v.findViewById(R.id.item_sellers);
				v.setTag(holder);
			} else {
				v = view;
				holder = (MarketItemViewHolder) v.getTag();
			}

			String thumbUrl = dto.getImgs();
			imageLoader.displayImage(thumbUrl, holder.image, displayOptions);
			holder.title.setText(dto.getTitle());
			// bindStatus on the next line overwrites this plain text with a currency-prefixed
			// price for statuses 0 and 1 and hides it for 2 to 4; for any other status it stays as
			// set here.
			holder.price.setText(AppUtils.formatPrice(dto.getPrice()));
			bindStatus(holder.price, holder.status, dto.getStatus(), AppUtils.formatPrice(dto.getPrice()));
			holder.banner.setText(dto.getBanner());
			String sellerText = context.getResources().getString(R.string.item_seller_text);
			holder.sellers.setText(String.format(sellerText, dto.getSeller()));
			holder.banner.setText(dto.getBanner());
		}
		return v;
	}

	static class MarketItemViewHolder {
		ImageView image;
		TextView title;
		TextView price;
		TextView status;
		TextView banner;
		TextView sellers;
	}

	@Override
	public void loadPage(int page) {
		ItemService.getWholesaleItems(loadCallback, UserPrefs.getUserId(), page);
	}
}
