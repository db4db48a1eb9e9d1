/*
 * Binds paged order records to list rows showing an image, item name, buyer, phone, order number
 * and a status icon, recycling rows through a ViewHolder kept in the view tag. loadPage asks
 * OrderService for one page of the current user's orders, filtered by type, and the results go to
 * the OrderHandler listener. setType chooses the filter, and until it is called the request uses
 * 2.
 */
package com.torvilor.weimai.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvilor.weimai.R;
import com.torvilor.weimai.dto.OrderDTO;
import com.torvilor.weimai.fragment.OrderFragment;
import com.torvilor.weimai.service.OrderService;
import com.torvilor.weimai.util.UserPrefs;
import com.torvilor.weimai.widget.PagedAdapter;

public class OrderAdapter extends PagedAdapter<OrderDTO> {

	public int getType() {
		return type;
	}

	private Context context;
	/**
	 * -1 means no type has been set, in which case loadPage sends 2.
	 */
	private int type = -1;
	private DisplayImageOptions displayOptions;
	private ImageLoader imageLoader;
	private OrderFragment.OrderHandler listener;

	/**
	 * Caches a row's child views so that recycled rows skip findViewById.
	 */
	static class ViewHolder {
		ImageView image;
		TextView title;
		TextView buyer;
		TextView orderNumber;
		TextView phone;
		ImageView statusIcon;
	}

	public OrderAdapter(Context context, OrderFragment.OrderHandler listener,
			ImageLoader imageLoader, DisplayImageOptions displayOptions) {
		super();
		this.context = context;
		this.listener = listener;
		this.imageLoader = imageLoader;
		this.displayOptions = displayOptions;
	}

	@SuppressLint("InflateParams")
	@Override
	public View createItemView(int position, View view, ViewGroup parent) {
		Object obj = getItem(position);
		// A position whose item is not an OrderDTO returns a null view.
		if (obj instanceof OrderDTO) {
			OrderDTO order = (OrderDTO) obj;
			ViewHolder holder;
			if(view == null){
				holder = new ViewHolder();
				view = LayoutInflater.from(context).inflate(R.layout.view_order_info1, null);
				holder.image = (ImageView) view.findViewById(R.id.order_img);
				holder.title = (TextView) view.findViewById(R.id.order_itemname);
				holder.buyer = (TextView) view.findViewById(R.id.order_username);
				holder.orderNumber = (TextView) view.findViewById(R.id.order_number);
				holder.phone = (TextView) view.findViewById(R.id.order_tel);
				holder.statusIcon = (ImageView) view.findViewById(R.id.order_status);
				view.setTag(holder);
			}else{
				holder = (ViewHolder) view.getTag();
				// On a recycled row, the phone text and background are cleared before the row is
				// bound again.
				if(holder.phone != null){
					holder.phone.setText("");
					holder.phone.setBackgroundDrawable(null);
				}
			}
			String imgUrl = order.getImg();
			// Tagging the image view with its URL records which image the row currently expects.
			holder.image.setTag(imgUrl);
			imageLoader.displayImage(imgUrl, holder.image, displayOptions, imageDisplayer);
			holder.title.setText(order.getItemName());
			holder.buyer.setText("买家：" + order.getUsername());
			holder.phone.setText("电话：" + order.getPhoneNumber());
			// A null or empty order id leaves only the label, with nothing after it.
			String orderNumberString = TextUtils.isEmpty(order.getOrderId())?"":order.getOrderId();
			holder.orderNumber.setText("订单号：" + orderNumberString);
			updateStatusIcon(order, holder);
		}else{
			view = null;
		}
		
		return view;
	}

	@Override
	public void loadPage(int page) {
		// 未设置类型时默认按 2 请求
		OrderService.getOrders(listener, UserPrefs.getUserId(), UserPrefs.getUserToken(),
				type == -1 ? 2 : type, page);
	}

	public void setType(int type) {
		this.type = type;
	}
	
	/**
	 * Resetting the icon to INVISIBLE first clears any state left on a recycled row. The icon
	 * shows only for status 2, and orderstatus wins whenever it is non-null. For example,
	 * orderstatus null with status 2 shows the icon, while orderstatus 1 hides it whatever status
	 * holds.
	 */
	private void updateStatusIcon(final OrderDTO dto, ViewHolder holder) {
		holder.statusIcon.setVisibility(View.INVISIBLE);
		if (dto.getOrderstatus() != null) {
			switch (dto.getOrderstatus()) {
			case 2:
				holder.statusIcon.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		} else {
			switch (dto.getStatus()) {
			case 2:
				holder.statusIcon.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	}
}
