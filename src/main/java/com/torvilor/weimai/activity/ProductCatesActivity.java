/*
 * Shows a pull-to-refresh list of product categories fetched from the server. loadProducts sends a
 * ClassicListAcc request, and its handler replaces the shared items list and notifies
 * CategoryAdapter, which draws each entry as an ExpandableCategoryView. Both pull gestures and
 * every onResume start a fresh load. When a request finishes with no items, the inflated empty
 * view is attached to the list and the refresh indicator is stopped.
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
import com.torvilor.weimai.dto.v4.ClassicItems;
import com.torvilor.weimai.net.acc.ClassicListAcc;
import com.torvilor.weimai.net.http.WeimaiHttpResponseHandler;
import com.torvilor.weimai.net.requestparams.FairyParams;
import com.torvilor.weimai.net.result.BaseApiResult;
import com.torvilor.weimai.net.result.CommonApiResult;
import com.torvilor.weimai.widget.ExpandableCategoryView;
import com.torvilor.weimai.widget.refresh.PullToRefreshBase;
import com.torvilor.weimai.widget.refresh.PullToRefreshListView;
import com.torvilor.weimai.widget.swipe.app.SwipeBackActivity;

import java.util.ArrayList;
import java.util.List;

public class ProductCatesActivity extends SwipeBackActivity {
	private PullToRefreshListView listView;
	private CategoryAdapter adapter;
	private View emptyView;
	/**
	 * Shared by the request handler, which rewrites it, and the adapter, which reads it for row
	 * counts and row contents.
	 */
	private List<ClassicItems> items = new ArrayList<ClassicItems>();

	/**
	 * Sends one category request; each successful response replaces the whole list with the
	 * server's data.
	 */
	private void loadProducts(boolean append) {
		FairyParams params = new FairyParams();
		WeimaiHttpResponseHandler handler = new WeimaiHttpResponseHandler() {
			public void handleFailure(int statusCode, CommonApiResult<List<ClassicItems>> result) {
				handleCommonFailure(getApplicationContext(), statusCode, result);
			}

			public void handleSuccess(CommonApiResult<List<ClassicItems>> result) {
				// A null result or null data leaves the previous items on screen. An empty data
				// list clears them, which lets onFinish show the empty view.
				if (result != null && result.getData() != null) {
					items.clear();
					items.addAll(result.getData());
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onFailure(int statusCode, BaseApiResult result) {
				handleFailure(statusCode, (CommonApiResult) result);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Attaches the empty view only when nothing is loaded. onRefreshComplete then ends
				// the indicator started by either pull gesture.
				if (items == null || items.size() == 0) {
					listView.setEmptyView(emptyView);
				}
				listView.onRefreshComplete();
			}

			@Override
			public void onSuccess(BaseApiResult result) {
				handleSuccess((CommonApiResult) result);
			}
		};
		new ClassicListAcc(params, handler).access();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_product_cate);
		setTitleText(getString(R.string.product_cates_title));
		listView = (PullToRefreshListView) findViewById(R.id.list_view);
		adapter = new CategoryAdapter();
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadProducts(false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadProducts(true);
			}
		});
		// Inflated here in onCreate, so it exists before onResume starts the first load whose
		// onFinish may attach it.
		emptyView = LayoutInflater.from(this).inflate(R.layout.view_empty, null, false);
		((ImageView) emptyView.findViewById(R.id.empty_img)).setImageResource(R.drawable.ic_product_search_empty);
		((TextView) emptyView.findViewById(R.id.empty_text)).setText("还没有分类哦~");
		findViewById(R.id.title_left_button).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reloads each time the screen returns to the foreground, including right after onCreate,
		// so there is no separate initial load.
		loadProducts(false);
	}

	private class CategoryAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when the list offers one; setData receives the position along
			// with the item.
			ExpandableCategoryView view = (ExpandableCategoryView) convertView;
			if (view == null) {
				view = new ExpandableCategoryView(ProductCatesActivity.this);
			}
			view.setData(items.get(position), position);
			return view;
		}
	}
}
