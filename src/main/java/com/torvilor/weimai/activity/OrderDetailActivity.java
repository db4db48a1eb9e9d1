/*
 * Shows an order's details. It starts from the Order passed in the "feed_extra" extra, builds a
 * detail request from its merchant id, order id and order type, and sends it. On success the
 * response's order replaces the field and is pushed into the status, receiver and main-info views.
 * Failures and empty responses leave those views unfilled.
 */
package com.torvilor.weimai.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torvilor.weimai.R;
import com.torvilor.weimai.dto.v4.Order;
import com.torvilor.weimai.net.acc.OrderDetailInfoAcc;
import com.torvilor.weimai.net.http.WeimaiHttpResponseHandler;
import com.torvilor.weimai.net.requestparams.OrderDetailParams;
import com.torvilor.weimai.net.result.BaseApiResult;
import com.torvilor.weimai.net.result.CommonApiResult;
import com.torvilor.weimai.widget.orderDetailPart.OrderMainInfoView;
import com.torvilor.weimai.widget.orderDetailPart.OrderRecieverView;
import com.torvilor.weimai.widget.orderDetailPart.OrderStatusView;
import com.torvilor.weimai.widget.swipe.app.SwipeBackActivity;

public class OrderDetailActivity extends SwipeBackActivity {
	
	private Order order;
	private OrderStatusView statusView;
	private OrderRecieverView receiverView;
	private OrderMainInfoView mainInfoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The order must be present in the intent; loadOrderDetail reads its ids straight away.
		order = (Order) getIntent().getSerializableExtra("feed_extra");
		setContentView(R.layout.act_order_detail);
		TextView tv = (TextView) findViewById(R.id.webViewTitle);
		tv.setText("订单详情");
		findViewById(R.id.title_left_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goBack(v);
				
			}
		});
		statusView = (OrderStatusView) findViewById(R.id.osv_status);
		receiverView = (OrderRecieverView) findViewById(R.id.orv_reciever);
		mainInfoView = (OrderMainInfoView) findViewById(R.id.omi_maininfo);

		loadOrderDetail();
	}

	private void loadOrderDetail() {
		final OrderDetailParams params = new OrderDetailParams();
		params.setMid(order.getMid());
		// The request takes the order id as an int, so the value from getId is narrowed with a
		// cast.
		params.setOid((int) order.getId());
		params.setOrder_type(order.getOrderType());
		final WeimaiHttpResponseHandler handler = new MyHandler();
		new OrderDetailInfoAcc(params, handler).access();
	}

	public void goBack(View view) {
		finish();
	}
	
	/**
	 * Converts the generic callbacks into typed ones by casting the result to CommonApiResult.
	 * Only a non-empty success changes the screen; failure and finish do nothing.
	 */
	private class MyHandler extends WeimaiHttpResponseHandler {
		
		public void handleResult(CommonApiResult<Order> comment) {

			if (comment != null && comment.getData() != null) {
				order = comment.getData();
				statusView.setOrder(order);
				receiverView.setOrder(order);
				mainInfoView.setOrder(order,0,null);
			}
		}

		public void handleFailure(int code, CommonApiResult<Order> result) {
		}

		@Override
		public void onFailure(int code, BaseApiResult result) {
			handleFailure(code, (CommonApiResult) result);
		}

		@Override
		public void onFinish() {
			
		}

		@Override
		public void onSuccess(BaseApiResult result) {
			handleResult((CommonApiResult) result);
		}
	}
	
}
