/*
 * Shows a pull-to-refresh list of order comments fetched page by page from the server, and can
 * open the full comment list for the order passed in the intent. onCreate wires the views, the
 * refresh gestures and the look-more button, then starts the first load. loadComments requests the
 * current page; a non-empty result clears the list when on page 1, advances the page and appends.
 * The comments list is shared by the adapter and by the item listener, which removes entries.
 */
package com.torvilor.weimai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torvilor.weimai.R;
import com.torvilor.weimai.dto.v4.Order;
import com.torvilor.weimai.dto.v4.OrderComment;
import com.torvilor.weimai.net.acc.ExtraCommentOrderListAcc;
import com.torvilor.weimai.net.http.WeimaiHttpResponseHandler;
import com.torvilor.weimai.net.requestparams.FairyParams;
import com.torvilor.weimai.net.result.BaseApiResult;
import com.torvilor.weimai.net.result.CommonApiResult;
import com.torvilor.weimai.widget.CateActionListener;
import com.torvilor.weimai.widget.ExtraCommentItemView;
import com.torvilor.weimai.widget.refresh.PullToRefreshBase;
import com.torvilor.weimai.widget.refresh.PullToRefreshListView;
import com.torvilor.weimai.widget.swipe.app.SwipeBackActivity;

import java.util.ArrayList;
import java.util.List;

public class ThankForCommentActivity extends SwipeBackActivity {
	private TextView titleView;
	private PullToRefreshListView listView;
	private ThankCommentAdapter adapter;
	private Order order;
	private TextView lookMoreView;
	private List<OrderComment> comments = new ArrayList<OrderComment>();
	/**
	 * Page to request next; only a non-empty response increments it, so an empty page leaves it
	 * unchanged and the next pull-up asks for the same page again.
	 */
	private int page = 1;

	private void loadComments() {
		FairyParams params = new FairyParams();
		params.setPage(page);
		WeimaiHttpResponseHandler<CommonApiResult<List<OrderComment>>> handler = new WeimaiHttpResponseHandler<CommonApiResult<List<OrderComment>>>() {

			public void handleSuccess(CommonApiResult<List<OrderComment>> result) {
				if (result.getData() != null && result.getData() != null
						&& result.getData().size() != 0) {
					// Clearing happens only after page 1 data arrives, so a pull-down keeps the
					// old rows visible until the reload returns, and an empty first page leaves
					// them in place.
					if (page == 1) {
						comments.clear();
					}
					// Example: after the first load page goes from 1 to 2, so the next pull-up
					// requests page 2.
					page++;
					comments.addAll(result.getData());
					adapter.notifyDataSetChanged();
				}
			};

			public void handleFailure(int status,
					CommonApiResult<List<OrderComment>> result) {

			};

			@Override
			public void onSuccess(CommonApiResult<List<OrderComment>> result) {
				handleSuccess(result);
			}

			@Override
			public void onFailure(int status, CommonApiResult<List<OrderComment>> result) {
				handleFailure(status, result);
			}

			@Override
			public void onFinish() {
				// Ends the pull animation started by either gesture; when the list is empty the
				// title becomes a message that every item has been reviewed.
				listView.onRefreshComplete();
				if (comments == null || comments.size() == 0) {
					titleView.setText("所有宝贝都评价完了，真棒！");
				}
			}
		};
		ExtraCommentOrderListAcc resourceAcc = new ExtraCommentOrderListAcc(
				params, handler);
		resourceAcc.access();
	}

	/**
	 * Given to every item view; only onMove acts, and an index outside the list is ignored.
	 */
	private CateActionListener listener = new CateActionListener() {

		@Override
		public void onSelect(int index) {

		}

		@Override
		public void onRemove(Object item) {

		}

		@Override
		public void onMove(int index) {
			if (index > -1 && index < comments.size()) {
				comments.remove(index);
				adapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_thankfor_comment);
		// The left button is made visible and closes this screen.
		View rightBtn = findViewById(R.id.left_button);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Used only to forward the order to CommentListActivity under the same key.
		order = (Order) getIntent().getSerializableExtra("ORDER_INFO");
		lookMoreView = (TextView) findViewById(R.id.thank_lookmore);
		listView = (PullToRefreshListView) findViewById(R.id.lst_comment);
		titleView = (TextView) findViewById(R.id.list_title);
		adapter = new ThankCommentAdapter();
		listView.setAdapter(adapter);
		// Pull-down resets to page 1 so the next successful load replaces the list; pull-up
		// fetches the following page and appends it.
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				page = 1;
				loadComments();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadComments();
			}
		});
		lookMoreView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ThankForCommentActivity.this,
						CommentListActivity.class);
				intent.putExtra("ORDER_INFO", order);
				startActivity(intent);
			}
		});
		loadComments();
	}

	/**
	 * Reads directly from the shared comments list; item ids are positions.
	 */
	private class ThankCommentAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return comments.size();
		}

		@Override
		public Object getItem(int position) {
			return comments.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when given, which assumes each row is an ExtraCommentItemView;
			// the row gets its position so it can report a removal.
			ExtraCommentItemView view = (ExtraCommentItemView) convertView;
			if (view == null) {
				view = new ExtraCommentItemView(ThankForCommentActivity.this);
			}
			view.setData(comments.get(position), position, listener);
			return view;
		}

	}
}
