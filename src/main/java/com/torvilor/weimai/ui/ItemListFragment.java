/*
 * Shows the shop's items as a paged pull-to-refresh list, each row with image, title, price,
 * sales, stock and date. A pull reloads page 1 through ItemService, and later pages are requested
 * by the adapter's loadPage. Both paths deliver to the same ItemListCallback, which stops the
 * refresh animation and hands the returned PageDTO to the adapter. Item taps are only logged.
 */
package com.torvilor.weimai.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.torvilor.weimai.R;
import com.torvilor.weimai.app.MessageHandler;
import com.torvilor.weimai.dto.PageDTO;
import com.torvilor.weimai.model.Item;
import com.torvilor.weimai.service.ItemService;
import com.torvilor.weimai.util.AppUtils;
import com.torvilor.weimai.util.DateUtil;
import com.torvilor.weimai.util.UserPrefs;
import com.torvilor.weimai.widget.PagedAdapter;

@SuppressLint("InflateParams") public class ItemListFragment extends BaseListFragment {

	private ItemListAdapter adapter;
	/**
	 * One callback instance serves both the pull-to-refresh reload and the adapter's page loads.
	 */
	private ItemListCallback loadCallback = new ItemListCallback();
	private View emptyView;

	@Override
	protected void loadData() {
		// A pull always requests page 1; further pages come only through the adapter's loadPage.
		ItemService.getShopItems(loadCallback, UserPrefs.getUserId(), UserPrefs.getUserToken(), 1);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The adapter is created once per fragment instance, so it outlives view recreation and is
		// attached again in onViewCreated.
		adapter = new ItemListAdapter();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Log.d("", "this is pos:" + position + ", id:" + id + ", parent pos:" + parent.getAdapter().getItemId(position));
	}

	@Override
	public void onSearchTextChanged(String newText) {
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Rows use one placeholder for loading, empty URLs and failures. Images are cached in
		// memory and on disk, stretched to the view, and drawn with rounded corners of radius 10.
		imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_default_img)
				.showImageForEmptyUri(R.drawable.ic_default_img).showImageOnFail(R.drawable.ic_default_img).cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).considerExifParams(true).displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(10)).build();
		// The empty view is inflated with no parent and registered with the list before its image
		// and text are filled in.
		emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.view_empty, null, false);
		setEmptyView(emptyView);
	    ((ImageView)emptyView.findViewById(R.id.empty_img)).setImageResource(R.drawable.ic_item_not_found);
	    ((TextView)emptyView.findViewById(R.id.empty_text)).setText("暂无商品");
		listView.setOnItemClickListener(this);
		listView.setAdapter(adapter);
	}

	public class ItemListCallback extends MessageHandler {
		@Override
		public void onMessageReceived(Message msg) {
			if (listView != null) {
				// The refresh animation stops only while the view exists, but the page below is
				// still handed to the adapter after the view is gone. msg.obj must hold a PageDTO
				// of Item for the cast to succeed.
				listView.onRefreshComplete();
			}
			@SuppressWarnings("unchecked")
			PageDTO<Item> dto = (PageDTO<Item>) msg.obj;
			if (dto.getResult().size() >= 0) {
				adapter.setPage(dto);
			}
		}

		@Override
		public void onMessageError(Message msg) {
			if (listView != null) {
				listView.onRefreshComplete();
			}
		}
	}

	class ItemListAdapter extends PagedAdapter<Item> {

		@Override
		public View createItemView(int position, View view, ViewGroup parent) {
			// Row views are reused. A new view has its children looked up once and cached in a
			// ViewHolder tag, and a recycled view takes the holder back from its tag. For any
			// position whose item is not an Item, null is returned.
			Object obj = getItem(position);
			View vi = view;
			if (obj instanceof Item) {
				Item dto = (Item) obj;
				ViewHolder holder;
				if (vi == null) {
					holder = new ViewHolder();
					vi = LayoutInflater.from(getActivity()).inflate(R.layout.view_item_info, null);
					holder.image = (ImageView) vi.findViewById(R.id.item_img);
					holder.title = (TextView) vi.findViewById(R.id.item_title);
					holder.price = (TextView) vi.findViewById(R.id.item_price);
					holder.sales = (TextView) vi.findViewById(R.id.item_sales);
					holder.updateTime = (TextView) vi.findViewById(R.id.item_update_time);
					holder.stock = (TextView) vi.findViewById(R.id.item_stock);
					holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
					vi.setTag(holder);
				} else {
					holder = (ViewHolder) vi.getTag();
				}
				// Price reads as the currency string, a space, then AppUtils.formatPrice of the
				// price. Sales and stock get a Chinese label prefix and a unit suffix.
				holder.price.setText(AppUtils.getContext().getResources().getString(R.string.currency)
						+ " " + AppUtils.formatPrice(dto.getPrice()));
				holder.sales.setText("销量:" + dto.getSales()+"件");
				holder.stock.setText("库存:" + dto.getStock()+"件");
				holder.title.setText(dto.getItemName());
				// Only the month and day of the item's etime are shown, in MM-dd form.
				holder.updateTime.setText(DateUtil.formatWithPattern("MM-dd", dto.getEtime()));
				String url = dto.getImg();
				// The ImageView keeps the URL as its tag before the load starts.
				holder.image.setTag(url);
				imageLoader.displayImage(url, holder.image, imageOptions, imageDisplayer);
			} else {
				vi = null;
			}
			return vi;
		}

		@Override
		public void loadPage(int index) {
			ItemService.getShopItems(loadCallback, UserPrefs.getUserId(), UserPrefs.getUserToken(), index);
		}

		@Override
		public int getCount() {
			// One position past the data is counted while more pages remain or an error message is
			// set. With 20 loaded items and more to come, getCount returns 21.
			if (hasMore() || (!TextUtils.isEmpty(errorMessage))) {
				return getDataCount() + 1;
			} else {
				return getDataCount();
			}
		}

		class ViewHolder {
			ImageView image;
			TextView sales;
			TextView price;
			TextView title;
			TextView updateTime;
			TextView stock;
		}

	}

}
