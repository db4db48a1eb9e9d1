/*
 * Shows the buyer's orders that match a search keyword in a pull-to-refresh list, filtered by
 * order status, and offers a bottom wheel dialog for picking an order cancellation reason. Each
 * order row gets itemCallback, through which it can ask for the reason picker or ask to be dropped
 * from the list. loadOrders fetches a page into orders, the list behind OrderListAdapter. On a
 * fresh load it also rebuilds cancelReasons, which feeds the wheel. The first page loads in
 * onResume, so the list reloads every time the screen returns to the foreground, and onClick
 * reloads it when the status filter changes.
 */
package com.torvilor.weimai.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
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
import com.torvilor.weimai.ui.BaseActivity;
import com.torvilor.weimai.widget.CateActionListener;
import com.torvilor.weimai.widget.ObjectCallback;
import com.torvilor.weimai.widget.OrderItemView;
import com.torvilor.weimai.widget.refresh.PullToRefreshBase;
import com.torvilor.weimai.widget.refresh.PullToRefreshListView;
import com.torvilor.weimai.widget.wheel.OnWheelScrollListener;
import com.torvilor.weimai.widget.wheel.WheelView;
import com.torvilor.weimai.widget.wheel.adapters.AbstractWheelAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SearchOrderResultActivity extends BaseActivity implements View.OnClickListener {
	private List<Order> orders = new ArrayList<Order>();
	private ImageView backTopButton;
	private EditText searchEdit;
	private TextView empAdd,empText;
	private ImageView empImg;
	private String keyword = null;
	private PullToRefreshListView listView;
	private boolean loading;
	private int flag = 0;
	private int count = 1;
	private int offset = 0;
	private OrderListAdapter adapter;
	private Dialog pickerDialog;
	/**
	 * Callback handed over by an order row; it receives the chosen KeyValue when the picker is
	 * confirmed.
	 */
	private ObjectCallback cancelSelector;
	/**
	 * Filled from the cancel_reason map of a fresh load; the wheel adapter reads it directly for
	 * its item count and labels.
	 */
	private List<KeyValue> cancelReasons = new ArrayList<KeyValue>();
	/**
	 * Last page loaded; a pull-up requests page + 1.
	 */
	private int page = 1;
	/**
	 * Order status filter sent with each request: -1 for all orders, otherwise an
	 * Order.OrderStatus ordinal.
	 */
	private int status = -1;
	
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case SCROLL_STATE_FLING:
				break;
			case SCROLL_STATE_IDLE:
				break;
			case SCROLL_STATE_TOUCH_SCROLL:
				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
			// The back-to-top button appears only after the first row has scrolled off the top.
			if(firstVisibleItem <= 0){
				backTopButton.setVisibility(View.GONE);
			}else{
				backTopButton.setVisibility(View.VISIBLE);
			}
		}
	};
	
	/**
	 * Wheel adapter over cancelReasons that draws the entry at selectedIndex in black and every
	 * other entry in gray.
	 */
	class CancelReasonWheelAdapter extends AbstractWheelAdapter{
		private int selectedIndex;
		
	    protected CancelReasonWheelAdapter(Context context, int selectedIndex) {
	        super(context,R.layout.view_wheel,0);
	        this.setItemTextResource(R.id.wheel_val);
	        this.selectedIndex = selectedIndex;
	    }

		@Override
		public int getItemsCount() {
			return cancelReasons.size();
		}
		
		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			// Sets gray first because the view may be recycled from an entry that was drawn as
			// selected.
			View view = super.getItem(index, cachedView, parent);
			((TextView)view.findViewById(R.id.wheel_val)).setTextColor(getResources().getColor(R.color.tab_gray));
			if(selectedIndex == index){
				((TextView)view.findViewById(R.id.wheel_val)).setTextColor(getResources().getColor(R.color.text_color_black));
			}
			return view;
		}

		@Override
		protected CharSequence getItemText(int index) {
			return cancelReasons.get(index).getValue();
		}
	};
	
	
	 private int unusedIndex(int status){
		return 0;
	}
	
	private void onStatusChanged(int oldStatus,int newStatus,boolean refresh){
		unusedIndex(oldStatus);
		unusedIndex(newStatus);
	}
	
	/**
	 * refresh true fetches the page after the current one and appends it; false fetches page 1,
	 * replaces the list and refreshes cancelReasons.
	 */
	private void loadOrders(final boolean refresh , String keyword) {
		if(loading){
			// Ends the pull indicator before returning so that it does not stay on screen.
			listView.onRefreshComplete();
			return;
		}
		BuyerOrderListParams params = new BuyerOrderListParams();
		params.setStatus(status);
		if(refresh){
			params.setPage(page+1);
		}else{
			params.setPage(1);
		}
		if(keyword != null){
			params.setKeyword(keyword);
		}
		WeimaiHttpResponseHandler handler = new WeimaiHttpResponseHandler() {

			@Override
			public void onSuccess(BaseApiResult result) {
				handleResult((CommonApiResult<ListData<Order>>) result);
			}

			public void handleResult(CommonApiResult<ListData<Order>> result) {
				// Example: with page 1 loaded, a pull-up requests page 2 and sets page to 2 here,
				// while a fresh load resets it to 1.
				if(refresh){
					page = page+1;
				}else{
					page = 1;
					orders.clear();
					// A fresh load that returns no data leaves the list empty.
					if(result.getData()==null)return;
					Map<String, String> mapReasons = result.getData().getCancel_reason();
					// Reasons are replaced only when the response carries a map, so earlier
					// reasons survive a response without one; their order follows the map's
					// iteration order.
					if(mapReasons != null){
						cancelReasons.clear();
						Iterator iterator = mapReasons.entrySet().iterator();
						while(iterator.hasNext()){
							Map.Entry<String, String> entry = (Map.Entry<String, String>) iterator.next();
							String key = entry.getKey();
							String val = entry.getValue();
							KeyValue kv = new KeyValue();
							kv.setKey(key);
							kv.setValue(val);
							cancelReasons.add(kv);
						}
					}
				}
				// Paged loads also reach this point, and they skip the null-data check above.
				if(result != null && result.getData() != null){
					orders.addAll(result.getData().getList());
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onFailure(int errorCode, BaseApiResult result) {
				handleFailure(errorCode, (CommonApiResult<ListData<Order>>) result);
			}

			public void handleFailure(int errorCode,
					CommonApiResult<ListData<Order>> result) {
				// Passes the transport error code, not a code taken from the result body.
				handleCommonFailure(getApplicationContext(),errorCode,result);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Closes the pull indicator after both success and failure.
				listView.onRefreshComplete();
			}
		};
		BuyerOrderListAcc request = new BuyerOrderListAcc(params,handler);
		request.access();
	}

	protected void initView() {
		listView = (PullToRefreshListView) findViewById(R.id.lst_feed);
		listView.setOnScrollListener(scrollListener);
		adapter = new OrderListAdapter();
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				loadOrders(false, keyword);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				loadOrders(true, keyword);
			}
		});
		
		View emptyView = LayoutInflater.from(this).inflate(R.layout.view_empty, null, false);
		((ImageView)emptyView.findViewById(R.id.empty_img)).setImageResource(R.drawable.ic_product_search_empty);
		((TextView)emptyView.findViewById(R.id.empty_text)).setText("还没有订单哦~");
		// Unlike the favourites screen, this screen attaches the empty view at once.
		listView.setEmptyView(emptyView);
		// Builds the picker dialog once; itemCallback only shows it.
		showCancelReasonPicker();
	}
	
	
	/**
	 * Shared by every OrderItemView through bind.
	 */
	private CateActionListener itemCallback = new CateActionListener(){
		@Override
		public void onSelect(int index) {
		}

		@Override
		public void onRemove(Object val) {
			if(val instanceof ObjectCallback){
				cancelSelector = (ObjectCallback) val;
			}
			pickerDialog.show();
		}
		
		@Override
		public void onMove(int position) {
			// Ignores positions outside the list.
			if(position > -1 && position < orders.size()){
				orders.remove(position);
				adapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_marcket_search_result);
		keyword = getIntent().getStringExtra("search_content");
		searchEdit = (EditText)findViewById(R.id.search_content);
		searchEdit.setText(keyword);
		empImg = (ImageView)findViewById(R.id.emp_img);
		empText = (TextView)findViewById(R.id.emp_text);
		empAdd = (TextView)findViewById(R.id.emp_add);
		empAdd.setVisibility(View.GONE);
		findViewById(R.id.marcket_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		backTopButton = (ImageView)findViewById(R.id.back_top);
		backTopButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listView.getRefreshableView().setSelection(0);
			}
		});
		initView();
	}
	
	public void showCancelReasonPicker(){
		pickerDialog = new Dialog(this, R.style.DefaultDialogTheme);
		pickerDialog.setContentView(R.layout.dialog_wheel_picker);
		Window window = pickerDialog.getWindow();  
		pickerDialog.getWindow().setWindowAnimations(R.style.MenuAnimation);
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		
		final WheelView wheel = (WheelView)pickerDialog.findViewById(R.id.wheel_name);
		wheel.setShadowColor(Color.WHITE, 0xFFFFFF,0xFFFFFF);
		wheel.setWheelBackground(R.color.white);
		wheel.setWheelForeground(R.drawable.wheel_fg);
		// Five rows are visible; entry 2 starts selected and highlighted, matching
		// setCurrentItem(2) below.
		wheel.setVisibleItems(5);
		wheel.setViewAdapter(new CancelReasonWheelAdapter(this, 2));
		wheel.addScrollingListener(new OnWheelScrollListener() {
			
			@Override
			public void onScrollingStarted(WheelView wheel) {
			}
			
			@Override
			public void onScrollingFinished(WheelView wheel) {
				// Swaps in a new adapter built with the resting index so the highlight follows the
				// wheel.
				wheel.setViewAdapter(new CancelReasonWheelAdapter(SearchOrderResultActivity.this, wheel.getCurrentItem()));
			}
		});
		pickerDialog.findViewById(R.id.dialog_wheel_picker_right_button).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(cancelSelector != null){
					// Hands the KeyValue at the wheel's current index to the row that opened the
					// picker.
					cancelSelector.onResult(cancelReasons.get(wheel.getCurrentItem()));
				}
				pickerDialog.dismiss();
			}
		});
		wheel.setCurrentItem(2);
	}

	@Override
	public void onClick(View v) {
		// Remembers the old filter so that clicking the current tab does not reload.
		int old = status;
		switch(v.getId()){
		// The all-orders tab uses -1; each other tab sends the ordinal of its Order.OrderStatus.
		case R.id.tv_order_all:
			status = -1;
			break;
		case R.id.tv_order_to_pay:
			status = Order.OrderStatus.ToPay.ordinal();
			break;
		case R.id.tv_order_to_send:
			status = Order.OrderStatus.Paid.ordinal();
			break;
		case R.id.tv_order_to_receive:
			status = Order.OrderStatus.Delivered.ordinal();
			break;
		case R.id.tv_order_to_comment:
			status = Order.OrderStatus.Success.ordinal();
			break;
		}
		if(status != old){
			onStatusChanged(old, status, true);
			loadOrders(false, keyword);
		}
	}
	
	private class OrderListAdapter extends BaseAdapter{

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
			// Reuses the recycled row view when one is given.
			OrderItemView orderView = (OrderItemView)convertView;
			if(orderView == null){
				orderView = new OrderItemView(SearchOrderResultActivity.this);
			}
			orderView.bind(orders.get(position), position,itemCallback);
			return orderView;
		}
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reloads page 1 on every return to this screen, including the first start after onCreate;
		// the first load comes from here.
		loadOrders(false, keyword);
	}
	
}
