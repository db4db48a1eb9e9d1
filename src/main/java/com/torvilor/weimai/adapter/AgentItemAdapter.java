/*
 * Binds agent item records to the rows of a paged list and asks the item service for data whenever
 * a page is needed. Each row view is inflated once, its child views are cached in a holder stored
 * as the view tag, and the row is reused on later calls. Images are loaded by the supplied image
 * loader. Page results go to the message handler given at construction, not back to this adapter
 * directly.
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
import com.torvilor.weimai.model.ItemAgent;
import com.torvilor.weimai.service.ItemService;
import com.torvilor.weimai.util.AppUtils;
import com.torvilor.weimai.util.UserPrefs;
import com.torvilor.weimai.widget.PagedAdapter;

public class AgentItemAdapter extends PagedAdapter<ItemAgent> {
	private Context context;
	private ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;
	private MessageHandler loadCallback;

	public AgentItemAdapter(Context context, MessageHandler loadCallback, ImageLoader loader, DisplayImageOptions options) {
		this.context = context;
		this.loadCallback = loadCallback;
		this.imageLoader = loader;
		this.displayOptions = options;
	}

	@Override
	public View createItemView(int position, View view, ViewGroup parent) {
		Object item = this.getItem(position);
		// This stays null when the item at the position is not an ItemAgent, so such positions get
		// no view.
		View v = null;
		if (item instanceof ItemAgent) {
			ItemAgent dto = (ItemAgent) item;
			AgentItemViewHolder holder;
			if (view == null) {
				holder = new AgentItemViewHolder();
				v = LayoutInflater.from(context).inflate(R.layout.view_market_item, null);
				holder.image = (ImageView) v.findViewById(R.id.item_img);
				holder.title = (TextView) v.findViewById(R.id.item_title);
				holder.price = (TextView) v.findViewById(R.id.item_price);
				holder.sellers = (TextView) v.findViewById(R.id.item_sellers);
				v.setTag(holder);
			} else {
				v = view;
				holder = (AgentItemViewHolder) v.getTag();
			}

			String thumbUrl = dto.getImgs();
			imageLoader.displayImage(thumbUrl, holder.image, displayOptions);
			holder.title.setText(dto.getItemname());
			holder.price.setText(AppUtils.formatPrice(dto.getPrice()));
			String sellerText = context.getResources().getString(R.string.item_seller_text);
			// dto.getSeller() fills the format specifier in the item_seller_text string resource.
			holder.sellers.setText(String.format(sellerText, dto.getSeller()));
		}
		return v;
	}

	static class AgentItemViewHolder {
		ImageView image;
		TextView title;
		TextView price;
		TextView sellers;
	}

	@Override
	public void loadPage(int page) {
		// The page number is not used: every call requests the current user's agent items, so each
		// load fetches the same set.
		ItemService.getItemAgents(loadCallback, UserPrefs.getUserId());
	}
}
