/*
 * Shows a paged list of order messages with pull-to-refresh at both ends, and gives each message a
 * card view chosen by its type. The activity inflates the views and then requests the first page.
 * Each server reply appends to the shared messages list and then notifies the adapter. The adapter
 * reads that same list for its count, its card types and its binding. The page counter is the only
 * state that carries one request over to the next, and it moves forward only when a page that is
 * not empty arrives.
 */
package com.torvilor.weimai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torvilor.weimai.R;
import com.torvilor.weimai.dto.v4.OrderMessage;
import com.torvilor.weimai.net.acc.OrderMessageListAcc;
import com.torvilor.weimai.net.http.WeimaiHttpResponseHandler;
import com.torvilor.weimai.net.requestparams.SystemMessageListParams;
import com.torvilor.weimai.net.result.BaseApiResult;
import com.torvilor.weimai.net.result.CommonApiResult;
import com.torvilor.weimai.net.result.ListDataResult;
import com.torvilor.weimai.ui.BaseActivity;
import com.torvilor.weimai.util.StatsUtil;
import com.torvilor.weimai.widget.msgcard.AutoReceivedCard;
import com.torvilor.weimai.widget.msgcard.DrawbackCard;
import com.torvilor.weimai.widget.msgcard.MessageCard;
import com.torvilor.weimai.widget.msgcard.NoPayCard;
import com.torvilor.weimai.widget.msgcard.SentCard;
import com.torvilor.weimai.widget.msgcard.TuanAddFinishCard;
import com.torvilor.weimai.widget.msgcard.TuanCreateCard;
import com.torvilor.weimai.widget.msgcard.TuanDrawbackCard;
import com.torvilor.weimai.widget.msgcard.TuanFailedCard;
import com.torvilor.weimai.widget.msgcard.TuanRemindFailedCard;
import com.torvilor.weimai.widget.refresh.PullToRefreshBase;
import com.torvilor.weimai.widget.refresh.PullToRefreshBase.Mode;
import com.torvilor.weimai.widget.refresh.PullToRefreshBase.OnRefreshListener2;
import com.torvilor.weimai.widget.refresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class OrderMsgListActivity extends BaseActivity {
	protected PullToRefreshListView msgListView;

	private OrderMessageAdapter adapter;
	/**
	 * Backing store for the adapter. It is filled only by onSuccessResult, in server order, with
	 * later pages appended after earlier ones.
	 */
	private List<OrderMessage> messages = new ArrayList<OrderMessage>();
	private View emptyView;

	/**
	 * Next page to request. After pages 1 and 2 have loaded it holds 3, so a pull-up asks for page
	 * 3.
	 */
	private int page = 1;

	private void loadOrderMessages() {
		SystemMessageListParams params = new SystemMessageListParams();
		params.setPage(page);
		params.setVersion(StatsUtil.getVersionName(this));
		WeimaiHttpResponseHandler handler = new WeimaiHttpResponseHandler() {

			public void onSuccessResult(CommonApiResult<ListDataResult<OrderMessage>> result) {
				// An empty or missing list changes nothing, so a refresh that returns no rows
				// keeps the old messages and leaves page where it was.
				if (result.getData() != null && result.getData().getList() != null && result.getData().getList().size() != 0) {
					// The clear waits until fresh data has arrived, so the old rows stay visible
					// while a pull-down request is in flight.
					if (page == 1) {
						messages.clear();
					}
					page++;
					messages.addAll(result.getData().getList());
					adapter.notifyDataSetChanged();
				}
			}

			public void onFailureResult(int statusCode, CommonApiResult<ListDataResult<OrderMessage>> result) {

			}

			@Override
			public void onFailure(int statusCode, BaseApiResult result) {
				// The failure path casts the result to the typed form and forwards it, mirroring
				// onSuccess.
				onFailureResult(statusCode, (CommonApiResult) result);
			}

			@Override
			public void onFinish() {
				// Runs after both success and failure, so the refresh indicator is always
				// dismissed.
				msgListView.onRefreshComplete();

				if (messages == null || messages.size() == 0) {
					// The empty placeholder is attached only while no messages are held.
					msgListView.setEmptyView(emptyView);
				}
			}

			@Override
			public void onSuccess(BaseApiResult result) {
				onSuccessResult((CommonApiResult) result);
			}
		};
		new OrderMessageListAcc(params, handler).access();
	}

	protected void initViews() {
		findViewById(R.id.msg_left_button).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		msgListView = (PullToRefreshListView) findViewById(R.id.lst_msg);
		// BOTH allows a pull-down, which resets to page 1, and a pull-up, which loads the next
		// page.
		msgListView.setMode(Mode.BOTH);
		msgListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				page = 1;
				loadOrderMessages();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadOrderMessages();

			}
		});
		emptyView = LayoutInflater.from(this).inflate(R.layout.view_empty_order_msg, null, false);
		((ImageView) emptyView.findViewById(R.id.empty_img)).setImageResource(R.drawable.ic_empty_order);
		((TextView) emptyView.findViewById(R.id.empty_text)).setText("您还没有订单消息哦，快去市场看看吧~");
		emptyView.findViewById(R.id.empty_button).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OrderMsgListActivity.this, MainActivityV3.class);
				// Tab index 0 is passed so the main screen opens on its first tab.
				intent.putExtra("directTabIndex", 0);
				startActivity(intent);
			}
		});

		adapter = new OrderMessageAdapter();
		msgListView.setAdapter(adapter);
	}

	private class OrderMessageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each view type gets its own card class, and each card stores itself as its tag. A
			// recycled convertView of the same type therefore gives back a card of the right
			// subclass. Types 4 and 5 share a card class, and so do types 8 and 9.
			OrderMessage orderMsg = messages.get(position);
			MessageCard view = (MessageCard) convertView;
			int itemType = getItemViewType(position);
			if (view == null) {
				switch (itemType) {
				case 0:
					view = new NoPayCard(OrderMsgListActivity.this);
					view.setTag(view);
					break;
				case 1:
					view = new AutoReceivedCard(OrderMsgListActivity.this);
					view.setTag(view);
					break;
				case 2:
					view = new SentCard(OrderMsgListActivity.this);
					view.setTag(view);
					break;
				case 3:
					view = new DrawbackCard(OrderMsgListActivity.this);
					view.setTag(view);
					break;
				case 4:
				case 5:
					view = new TuanCreateCard(OrderMsgListActivity.this);
					view.setTag(view);
					break;
				case 6:
					view = new TuanAddFinishCard(OrderMsgListActivity.this);
					view.setTag(view);
					break;
				case 7:
					view = new TuanFailedCard(OrderMsgListActivity.this);
					view.setTag(view);
					break;
				case 8:
				case 9:
					view = new TuanRemindFailedCard(OrderMsgListActivity.this);
					view.setTag(view);
					break;
				case 10:
					view = new TuanDrawbackCard(OrderMsgListActivity.this);
					view.setTag(view);
					break;
				}
			} else {
				switch (itemType) {
				case 0:
					view = (NoPayCard) convertView.getTag();
					break;
				case 1:
					view = (AutoReceivedCard) convertView.getTag();
					break;
				case 2:
					view = (SentCard) convertView.getTag();
					break;
				case 3:
					view = (DrawbackCard) convertView.getTag();
					break;
				case 4:
				case 5:
					view = (TuanCreateCard) convertView.getTag();
					break;
				case 6:
					view = (TuanAddFinishCard) convertView.getTag();
					break;
				case 7:
					view = (TuanFailedCard) convertView.getTag();
					break;
				case 8:
				case 9:
					view = (TuanRemindFailedCard) convertView.getTag();
					break;
				case 10:
					view = (TuanDrawbackCard) convertView.getTag();
					break;
				}
			}
			// The card fills itself from the message for both new and recycled cards.
			view.bind(orderMsg, position);
			return view;
		}

		@Override
		public int getViewTypeCount() {
			// Must be larger than the highest value getItemViewType returns. Message types 1 to 11
			// map to view types 0 to 10.
			return 11;
		}

		// message types start at 1, view types at 0
		@Override
		public int getItemViewType(int position) {
			// For example, a message type of 7 gives view type 6, which getView renders as a
			// TuanAddFinishCard.
			return (messages.get(position).getMesage_type() - 1);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_ordermsg_list);
		initViews();
		// initViews must run first, because the response handler uses msgListView, adapter and
		// emptyView.
		loadOrderMessages();
	}
}
