/*
 * Renders customer rows in a paged list, showing name, phone, order count and total spent. Each
 * page is loaded through the customer service with the current user's id and token. Row views are
 * inflated once and reused through a holder kept in the view tag. Page results go to the
 * CustomerDataHandler passed in, not to this adapter.
 */
package com.torvilor.weimai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvilor.weimai.R;
import com.torvilor.weimai.fragment.CustomerFragment;
import com.torvilor.weimai.model.Customer;
import com.torvilor.weimai.service.CustomerService;
import com.torvilor.weimai.util.AppUtils;
import com.torvilor.weimai.util.UserPrefs;
import com.torvilor.weimai.widget.PagedAdapter;

public class CustomerAdapter extends PagedAdapter<Customer> {
	private Context context;
	private CustomerFragment.CustomerDataHandler listener;

	public CustomerAdapter(Context context, CustomerFragment.CustomerDataHandler listener) {
		this.context = context;
		this.listener = listener;
	}

	@Override
	public View createItemView(int position, View view, ViewGroup parent) {
		Object item = this.getItem(position);
		View v = null;
		if (item instanceof Customer) {
			Customer customer = (Customer) item;
			CustomerViewHolder holder;
			if (view == null) {
				holder = new CustomerViewHolder();
				v = LayoutInflater.from(context).inflate(R.layout.view_item_customer, null);
				holder.nameView = (TextView) v.findViewById(R.id.customer_name);
				holder.phoneView = (TextView) v.findViewById(R.id.customer_phone);
				holder.ordersView = (TextView) v.findViewById(R.id.total_orders);
				holder.priceView = (TextView) v.findViewById(R.id.total_price);
				v.setTag(holder);
			} else {
				v = view;
				holder = (CustomerViewHolder) v.getTag();
			}
			holder.nameView.setText(customer.getConsignee());
			// The phone number and order count are turned into text with toString, so a null value
			// for either throws here.
			holder.phoneView.setText(customer.getMobilenum().toString());
			holder.ordersView.setText(customer.getCount().toString());
			// The total price is converted to a double before AppUtils.formatPrice formats it.
			holder.priceView.setText(AppUtils.formatPrice(customer.getTotalprice().doubleValue()));
		}
		return v;
	}

	static class CustomerViewHolder {
		TextView nameView;
		TextView phoneView;
		TextView ordersView;
		TextView priceView;
	}

	@Override
	public void loadPage(int page) {
		CustomerService.getCustomers(this.listener, UserPrefs.getUserId(), UserPrefs.getUserToken(), page);
	}
}
