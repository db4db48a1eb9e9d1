/*
 * Shows a grid of product feeds under a header view whose login-state callback decides which
 * product source fills it. When the header reports a new state, the shared feeds list is emptied
 * and the adapter notified. Then either a personal recommendation request (state "login") or a
 * ranked product list request is sent, and each response handler appends its items to that same
 * list. The header is built in onViewCreated and asked to refresh on every resume, so the grid can
 * reload when the login state has changed.
 */
package com.torvilor.weimai.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.torvilor.weimai.R;
import com.torvilor.weimai.dto.v4.MarkectProductFeed;
import com.torvilor.weimai.net.acc.GetMarkectProductList;
import com.torvilor.weimai.net.acc.UMayLikeAcc;
import com.torvilor.weimai.net.http.WeimaiHttpResponseHandler;
import com.torvilor.weimai.net.requestparams.MarkectProductListParams;
import com.torvilor.weimai.net.requestparams.UMayLikeParams;
import com.torvilor.weimai.net.result.CommonApiResult;
import com.torvilor.weimai.net.result.ListDataResult;
import com.torvilor.weimai.ui.BaseFragment;
import com.torvilor.weimai.widget.GridViewWithHeaderAndFooter;
import com.torvilor.weimai.widget.MeFirmView;
import com.torvilor.weimai.widget.ProductLikeItemView;
import com.torvilor.weimai.widget.StringCallback;

import java.util.ArrayList;
import java.util.List;

public class LikesFragment extends BaseFragment {

	/**
	 * Last state passed to the callback. It starts null, so the first report always triggers a
	 * load, and a repeat of the same value leaves the grid as it is.
	 */
	private String lastState;
	private MeFirmView refresher;

	public StringCallback stateListener = new StringCallback() {

		@Override
		public void onLoginState(String what) {
			if (what.equals(lastState))
				return;

			lastState = what;

			if (what.equals("login")) {
				// Clearing before the request keeps items from the other source out of the grid.
				// Notifying at once stops the adapter from drawing positions past the emptied
				// list.
				feeds.clear();
				adapter.notifyDataSetChanged();
				loadRecommendations();
			} else {
				feeds.clear();
				adapter.notifyDataSetChanged();
				loadRankedProducts();
			}
		}
	};

	@Override
	public void onAction(String action) {

	}

	private GridViewWithHeaderAndFooter gridView;

	private LikesAdapter adapter;

	private List<MarkectProductFeed> feeds = new ArrayList<MarkectProductFeed>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		return inflater.inflate(R.layout.fragment_me, container, false);

	}

	public class LikesAdapter extends BaseAdapter {
		public LikesAdapter(Context context) {

		}

		@Override
		public int getCount() {
			return feeds.size();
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

			// Rows are recycled by casting convertView, which works because this adapter only ever
			// returns ProductLikeItemView instances.
			ProductLikeItemView itemView = (ProductLikeItemView) convertView;
			if (itemView == null) {
				itemView = new ProductLikeItemView(getContext());
			}
			itemView.setData(feeds.get(position), position);
			return itemView;
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// In the fragment lifecycle onResume runs after onViewCreated, so refresher is already set
		// here.
		refresher.refresh();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		refresher = new MeFirmView(getActivity());
		refresher.setCallBack(stateListener);
		gridView = (GridViewWithHeaderAndFooter) view.findViewById(R.id.grid_likes);
		gridView.addHeaderView(refresher);

		adapter = new LikesAdapter(getContext());
		gridView.setAdapter(adapter);
	}

	private void loadRecommendations() {

		final UMayLikeParams likeParams = new UMayLikeParams();
		// Asks for a count of 30 in a single call, with no paging.
		likeParams.setCount(30);
		WeimaiHttpResponseHandler handler = new WeimaiHttpResponseHandler<CommonApiResult<List<MarkectProductFeed>>>() {

			@Override
			public void onSuccess(CommonApiResult<List<MarkectProductFeed>> datas) {
				handleSuccess(datas);
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onFailure(int statusCode, CommonApiResult<List<MarkectProductFeed>> errorResult) {
				handleFailure(statusCode, errorResult);

			}

			protected void handleSuccess(CommonApiResult<List<MarkectProductFeed>> datas) {
				// A null data list leaves the grid empty. Items are appended, so the list relies
				// on the state callback having cleared it first.
				if (datas.getData() != null) {

					feeds.addAll(datas.getData());
					adapter.notifyDataSetChanged();

				}
			};

			protected void handleFailure(int statusCode, CommonApiResult<List<MarkectProductFeed>> errorResult) {
				// The response can arrive after the fragment is detached, when getActivity() is
				// null, and the error is then dropped.
				if (getActivity() == null)
					return;
				handleCommonFailure(getActivity().getApplicationContext(), statusCode, errorResult);
			};
		};

		UMayLikeAcc acc = new UMayLikeAcc(likeParams, handler);
		acc.access();
	}

	public void loadRankedProducts() {

		final MarkectProductListParams params = new MarkectProductListParams();
		// Only the first page of 30 products is fetched, ordered by the "composite" key.
		params.setPage(1);
		params.setNum(30);
		params.setOrderby("composite");

		WeimaiHttpResponseHandler handler = new WeimaiHttpResponseHandler<ListDataResult<MarkectProductFeed>>() {

			@Override
			public void onSuccess(ListDataResult<MarkectProductFeed> datas) {
				handleSuccess(datas);
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onFailure(int statusCode, ListDataResult<MarkectProductFeed> errorResult) {
				handleFailure(statusCode, errorResult);

			}

			protected void handleSuccess(ListDataResult<MarkectProductFeed> datas) {
				if (datas.getList() != null) {

					feeds.addAll(datas.getList());
					adapter.notifyDataSetChanged();
				}
			};

			// Failures are ignored here, so the grid simply stays empty.
			protected void handleFailure(int statusCode, ListDataResult<MarkectProductFeed> errorResult) {
			};
		};

		GetMarkectProductList acc = new GetMarkectProductList(params, handler);
		acc.accessMd5();
	}
}
