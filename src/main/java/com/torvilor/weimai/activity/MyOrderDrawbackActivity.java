/*
 * Lists the buyer's orders fetched with status 5 in a pull-to-refresh list, and lets rows be
 * removed. onResume and pull-down call loadOrders for page 1, and pull-up calls it for the page
 * after the last one loaded. The response handler then resets or advances page, clears or appends
 * to orders, copies any cancel reasons into cancelReasons and notifies OrderAdapter. OrderAdapter
 * reads orders directly, so each change to that list is followed by notifyDataSetChanged, and the
 * handler's onFinish closes the refresh indicator.
 */
package com.torvilor.weimai.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torvilor.weimai.R;
import com.torvilor.weimai.dto.v4.KeyValue;
import com.torvilor.weimai.dto.v4.ListData;
import com.torvilor.weimai.dto.v4.Order;
import com.torvilor.weimai.net.acc.BuyerOrderListAcc;
import com.torvilor.weimai.net.http.WeimaiHttpResponseHandler;
import com.torvilor.weimai.net.requestparams.BuyerOrderListParams;
import com.torvilor.weimai.net.result.BaseApiResult;
import com.torvilor.weimai.net.result.CommonApiResult;
import com.torvilor.weimai.widget.CateActionListener;
import com.torvilor.weimai.widget.OrderItemView;
import com.torvilor.weimai.widget.refresh.PullToRefreshBase;
import com.torvilor.weimai.widget.refresh.PullToRefreshBase.OnRefreshListener2;
import com.torvilor.weimai.widget.refresh.PullToRefreshListView;
import com.torvilor.weimai.widget.swipe.app.SwipeBackActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyOrderDrawbackActivity extends SwipeBackActivity implements View.OnClickListener {

    /**
     * When true, loadOrders sends nothing and only closes the refresh indicator, so the pull
     * gesture does not stay open.
     */
    private boolean isLoading;
	
	private PullToRefreshListView listView;
	private OrderAdapter adapter;
	/**
	 * Last page number merged into orders; it changes only in the success handler, so after a
	 * failed pull-up the next pull-up asks for the same page again.
	 */
	private int page = 1;
	private List<Order> orders = new ArrayList<Order>();
	/**
	 * Sent as the status filter of every request; getView also writes 5 onto each order before
	 * binding it.
	 */
	private int status = 5;
	/**
	 * Filled from the cancel_reason map of page-1 responses, one KeyValue per map entry.
	 */
	private List<KeyValue> cancelReasons = new ArrayList<KeyValue>();

	private String keyword = null;

	/**
	 * Given to every OrderItemView; only onMove acts, dropping the order at the reported position
	 * and refreshing the list.
	 */
	private CateActionListener orderActionListener = new CateActionListener() {
		@Override
		public void onSelect(int position) {

		}

		@Override
		public void onRemove(Object obj) {

		}

		@Override
		public void onMove(int position) {
			// Positions outside 0..size-1, such as -1, are ignored instead of throwing.
			if (position > -1 && position < orders.size()) {
				orders.remove(position);
				adapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (status) {
		default:
			break;
		}
		switch (v.getId()) {
		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_my_order_drawback);
		setTitleText("退款/售后");
		setupTitleBar();
		listView = (PullToRefreshListView) findViewById(R.id.list_view);
		adapter = new OrderAdapter();
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> arg0) {
				// Pull-down restarts from page 1 with the current keyword; pull-up asks for the
				// next page.
				loadOrders(false, keyword);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> arg0) {
				loadOrders(true, keyword);
			}
		});
		View emptyView = LayoutInflater.from(this).inflate(
				R.layout.view_empty, null, false);
		ImageView emptyImg = (ImageView) emptyView
				.findViewById(R.id.empty_img);
		emptyImg.setImageResource(R.drawable.ic_product_search_empty);
		TextView emptyText = (TextView) emptyView
				.findViewById(R.id.empty_text);
		emptyText.setText("还没有订单哦~");
		listView.setEmptyView(emptyView);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads page 1 whenever the screen becomes visible again.
		loadOrders(false, keyword);
	}

	/**
	 * Example: with page at 2, a pull-up requests page 3 and sets page to 3 only on success; a
	 * pull-down requests page 1, then resets page to 1 and replaces the list.
	 */
	private void loadOrders(final boolean loadMore, String keyword) {
        if (isLoading) {
            listView.onRefreshComplete();
            return;
        }

		final BuyerOrderListParams param = new BuyerOrderListParams();
		param.setStatus(status);
		if (loadMore) {
			param.setPage(page + 1);
		} else {
			param.setPage(1);
		}
		// A null keyword leaves the keyword parameter unset.
		if (keyword != null) {
			param.setKeyword(keyword);
		}
		final WeimaiHttpResponseHandler handler = new WeimaiHttpResponseHandler() {
            @Override
            public void onFinish() {
                super.onFinish();
                listView.onRefreshComplete();
            }

			public void handleResult(
					CommonApiResult<ListData<Order>> response) {
				if (loadMore) {
					page++;
				} else {
					page = 1;
					// Clearing before addAll makes a page-1 reload replace the list rather than
					// append to it.
					orders.clear();
					
					if(response!=null&&response.getData()!=null&&response.getData().getCancel_reason()!=null){
						Map<String, String> reasons = response.getData().getCancel_reason();
						if (reasons != null) {
							for (Map.Entry<String, String> entry : reasons.entrySet()) {
								String key = entry.getKey();
								String value = entry.getValue();
								KeyValue kvv = new KeyValue();
								kvv.setKey(key);
								kvv.setValue(value);
								cancelReasons.add(kvv);
							}
						}
					}
				}
				// Orders are appended only when the response carries data.
				if (response != null && response.getData() != null) {
					orders.addAll(response.getData().getList());
					adapter.notifyDataSetChanged();
				}
			}

			public void handleFailure(int statusCode,
					CommonApiResult<ListData<Order>> response) {
				handleCommonFailure(getApplicationContext(), statusCode, response);
			}

			@Override
			public void onSuccess(BaseApiResult tResult) {
				handleResult((CommonApiResult<ListData<Order>>) tResult);
			}

			@Override
			public void onFailure(int statusCode, BaseApiResult tResult) {
				handleFailure(statusCode,
						(CommonApiResult<ListData<Order>>) tResult);
			}
		};
        new BuyerOrderListAcc(param, handler).access();
	}

	private class OrderAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return orders.size();
		}

		@Override
		public Object getItem(int position) {
			return orders.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			OrderItemView view = (OrderItemView) convertView;
			if (view == null) {
				view = new OrderItemView(MyOrderDrawbackActivity.this);
			}
			orders.get(position).setStatus(5);
			view.bind(orders.get(position), position, orderActionListener);
			return view;
		}
	}
}
