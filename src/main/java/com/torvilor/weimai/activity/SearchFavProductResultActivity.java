/*
 * Shows a paged, keyword-filtered list of favourited products, loaded from the favourites API with
 * type 1. Pulling down reloads page 1 and pulling up appends the next page; a loading flag drops
 * requests made while one is in progress. Tapping a row opens the product's web page. A long press
 * asks for confirmation and then removes the favourite on the server and from the list. When a
 * load finishes with no items, an empty view with a link back to the home tab is shown.
 */
package com.torvilor.weimai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torvilor.weimai.R;
import com.torvilor.weimai.dialog.FavOprDialog;
import com.torvilor.weimai.dto.v4.FavListItem;
import com.torvilor.weimai.dto.v4.FavResult;
import com.torvilor.weimai.dto.v4.ListData;
import com.torvilor.weimai.util.ToastUtils;
import com.torvilor.weimai.util.UserPrefs;
import com.torvilor.weimai.net.acc.FavDel;
import com.torvilor.weimai.net.acc.FavListAcc;
import com.torvilor.weimai.net.http.WeimaiHttpResponseHandler;
import com.torvilor.weimai.net.requestparams.FavAddParams;
import com.torvilor.weimai.net.requestparams.FavListParams;
import com.torvilor.weimai.net.result.BaseApiResult;
import com.torvilor.weimai.net.result.CommonApiResult;
import com.torvilor.weimai.ui.BaseActivity;
import com.torvilor.weimai.widget.FavProductView;
import com.torvilor.weimai.widget.refresh.PullToRefreshBase;
import com.torvilor.weimai.widget.refresh.PullToRefreshBase.OnRefreshListener2;
import com.torvilor.weimai.widget.refresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

 public class SearchFavProductResultActivity extends BaseActivity implements OnItemClickListener, OnItemLongClickListener {

	/**
	 * Set when a list request starts and cleared in that request's onFinish, so pulls made while
	 * it is true start no request.
	 */
	private boolean loading;
	private PullToRefreshListView listView;
	private FavProductAdapter adapter;
	private int searchType;
	private ImageView backTopButton;
	private View emptyView;
	private TextView emptyText;
	private EditText searchEdit;
	private ImageView emptyImage;
	private TextView emptyAddButton;
	private FavOprDialog favDialog;
	/**
	 * Number of pages currently in favItems; a load-more request asks for pageIndex + 1.
	 */
	private int pageIndex = 0;
	private List<FavListItem> favItems = new ArrayList<FavListItem>();
	private String keyword = null;
	private int sortMode = 0;
	private int defaultType = 1;
	private int lastPosition = 0;

	private OnScrollListener scrollListener = new OnScrollListener() {

		@Override
		public void onScroll(AbsListView arg0, int firstVisibleItem, int arg2, int arg3) {
			// The back-to-top button shows only once the first visible row is past the top of the
			// list.
			if (firstVisibleItem <= 0) {
				backTopButton.setVisibility(View.GONE);
			} else {
				backTopButton.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case OnScrollListener.SCROLL_STATE_FLING:
				break;
			case OnScrollListener.SCROLL_STATE_IDLE:
				break;
			case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				break;
			}
		}
	};

	private class FavProductAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return favItems.size();
		}

		@Override
		public Object getItem(int position) {
			return favItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FavProductView productFavView = (FavProductView) convertView;
			if (productFavView == null) {
				productFavView = new FavProductView(SearchFavProductResultActivity.this);
			}

			FavListItem item = favItems.get(position);
			// Each item is stamped with the search_type extra before binding, so FavProductView
			// can read it from the item.
			item.setMyType(searchType);
			productFavView.setData(item);

			return productFavView;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_marcket_search_result);

		this.keyword = this.getIntent().getStringExtra("search_content");
		// Defaults to 1 when the caller passes no search_type.
		this.searchType = this.getIntent().getIntExtra("search_type", 1);

		searchEdit = (EditText) findViewById(R.id.search_content);
		searchEdit.setText(keyword);

		emptyImage = (ImageView) findViewById(R.id.emp_img);
		emptyText = (TextView) findViewById(R.id.emp_text);

		emptyAddButton = (TextView) findViewById(R.id.emp_add);
		// The layout's own add button is hidden; the empty state used here is the separately
		// inflated emptyView.
		emptyAddButton.setVisibility(View.GONE);

		findViewById(R.id.marcket_back).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		backTopButton = (ImageView) findViewById(R.id.back_top);

		backTopButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				listView.getRefreshableView().setSelection(0);
			}
		});

		initViews();
	}

	protected void initViews() {
		listView = (PullToRefreshListView) findViewById(R.id.lst_feed);
		listView.setOnScrollListener(scrollListener);

		adapter = new FavProductAdapter();
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadFavorites(false, searchType, keyword);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadFavorites(true, searchType, keyword);
			}
		});

		listView.setOnItemClickListener(this);
		listView.getRefreshableView().setOnItemLongClickListener(this);

		// Inflated once and attached as the list's empty view only after a load finishes with no
		// items.
		emptyView = LayoutInflater.from(this).inflate(R.layout.view_empty, null, false);
		ImageView emptyImage = (ImageView) emptyView.findViewById(R.id.empty_img);
		emptyImage.setImageResource(R.drawable.ic_product_search_empty);

		TextView emptyText = (TextView) emptyView.findViewById(R.id.empty_text);
		emptyText.setText("当前没有商品哦!");

		emptyView.findViewById(R.id.empty_go).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				goToHome();
			}
		});
		emptyView.findViewById(R.id.empty_go).setVisibility(View.VISIBLE);

		loadFavorites(false, this.searchType, this.keyword);
	}

	private void loadFavorites(final boolean loadMore, int siteMode, String keyword) {
		if (!loading) {
			loading = true;

			FavListParams listParams = new FavListParams();
			listParams.setType(1);
			// A fresh load always asks for page 1; loadMore asks for the page after the last one
			// loaded.
			listParams.setPage(loadMore ? pageIndex + 1 : 1);

			if (keyword != null) {
				listParams.setKeyword(keyword);
			}
			
			WeimaiHttpResponseHandler<CommonApiResult<ListData<FavListItem>>> resp = new WeimaiHttpResponseHandler<CommonApiResult<ListData<FavListItem>>>() {

				@Override
				public void onSuccess(CommonApiResult<ListData<FavListItem>> data) {
					handleSuccess(data);
				}

				@Override
				public void onFailure(int statusCode, CommonApiResult<ListData<FavListItem>> data) {
					handleFailure(statusCode, data);
				}

				@Override
				public void onFinish() {
					super.onFinish();

					loading = false;
					// Checked after every request, whether it succeeded or failed, so the empty
					// view appears even after a failed first load.
					if (favItems == null || favItems.size() == 0) {
						listView.setEmptyView(emptyView);
					}

					// Ends the pull indicator whatever the result, so the list can be pulled
					// again.
					listView.onRefreshComplete();
				}

				public void handleSuccess(CommonApiResult<ListData<FavListItem>> data) {
					if (data.getData() != null && data.getData().getList() != null) {
						// A fresh load resets the count and drops old rows before adding the new
						// ones. For example, a first load leaves pageIndex at 1; a pull-up then
						// requests page 2 and, on success, leaves it at 2. A response without data
						// or list changes nothing and does not advance the count.
						if (!loadMore) {
							pageIndex = 0;
							favItems.clear();
						}
						pageIndex++;

						favItems.addAll(data.getData().getList());
						adapter.notifyDataSetChanged();
					}
				}

				public void handleFailure(int statusCode, CommonApiResult<ListData<FavListItem>> data) {
					// Failures without a body are ignored; the others go to BaseActivity's shared
					// handler.
					if (data != null) {
						handleCommonFailure(getApplicationContext(), data.getCode(), data);
					}
				}
			};

			FavListAcc acc = new FavListAcc(listParams, resp);
			acc.access();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Uses id, which getItemId sets to the adapter position, as the index into favItems.
		FavListItem itemData = favItems.get((int) id);

		// Group-buy items open only when they carry a URL; other products fall back to a built
		// page URL from the product id, the current user id and the product's mid. Rows without a
		// product do nothing.
		if (itemData.getProduct() != null && itemData.getProduct().getIs_groupon() == 1) {
			if (StringUtils.isNotEmpty(itemData.getProduct().getItem_url())) {
				Intent intent = new Intent(this, GroupItemWebActivity.class);
				intent.putExtra("url", itemData.getProduct().getItem_url());
				startActivity(intent);
			}
		} else if (itemData.getProduct() != null) {
			String itemUrl = itemData.getProduct().getItem_url();
			String url = "";
			if (StringUtils.isEmpty(itemUrl)) {
				url = String.format("http://mall.shop.example/wap/index/newstock?id=%s&cuid=%s&token=%s", itemData.getProduct().getId(), UserPrefs.getUserId(), itemData.getProduct().getMid());
			} else {
				url = itemUrl;
			}
			Intent intent = new Intent(this, ItemWebActivity.class);
			intent.putExtra("url", url);
			startActivity(intent);
		}
	}

	private void cancelFavorite(final FavListItem item) {
		FavAddParams faParams = new FavAddParams();
		faParams.setType(1);
		// A product id that is null or not a number is sent as 0.
		faParams.setData_id(NumberUtils.toInt(item.getProduct().getId(), 0));

		WeimaiHttpResponseHandler<FavResult> resp = new WeimaiHttpResponseHandler<FavResult>() {
			@Override
			public void onSuccess(FavResult data) {
				handleSuccess(data);
			}

			@Override
			public void onFailure(int statusCode, FavResult data) {
				handleFailure(statusCode, data);
			}

			public void handleSuccess(FavResult data) {
				// The row is removed only after the server confirms; on failure the list is left
				// as it is and only a toast is shown.
				favItems.remove(item);
				adapter.notifyDataSetChanged();

				ToastUtils.showToast(SearchFavProductResultActivity.this, 0, "取消宝贝收藏成功");
			}

			public void handleFailure(int statusCode, FavResult data) {
				ToastUtils.showToast(SearchFavProductResultActivity.this, 0, "取消宝贝收藏失败");
			}
		};

		FavDel faDel = new FavDel(faParams, resp);
		faDel.access();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		FavListItem item = favItems.get((int) id);
		showDeleteDialog(item);

		// Returning true consumes the long press, so the row's click handler does not also run.
		return true;
	}

	private void showDeleteDialog(final FavListItem item) {
		// The dialog is kept in a field so its own confirm listener can dismiss it after starting
		// the cancel request.
		favDialog = new FavOprDialog(this, new OnClickListener() {

			@Override
			public void onClick(View v) {
				cancelFavorite(item);
				favDialog.dismiss();
			}
		});

		favDialog.show();
	}

	private void goToHome() {
		Intent intent = new Intent(this, MainActivityV3.class);
		// Asks MainActivityV3 to open on tab 0.
		intent.putExtra("directTabIndex", 0);
		startActivity(intent);
	}

}
