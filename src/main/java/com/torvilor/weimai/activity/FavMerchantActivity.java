/*
 * Shows the user's favourite shops (favourite type 2) in a paged pull-to-refresh list. Two tabs
 * set my_type to 1 or 2, and an optional search keyword filters the list. Tapping a row opens the
 * shop in a web page. A long press asks for confirmation and then removes the favourite. loadList
 * and switchTab share items, loadedPages, loading and userType: each response is tagged with the
 * tab it was requested for, and it is ignored if the user has switched tabs since the request was
 * sent.
 */
package com.torvilor.weimai.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvilor.weimai.R;
import com.torvilor.weimai.dialog.FavOprDialog;
import com.torvilor.weimai.dto.v4.FavListItem;
import com.torvilor.weimai.dto.v4.FavResult;
import com.torvilor.weimai.dto.v4.ListData;
import com.torvilor.weimai.net.acc.FavDel;
import com.torvilor.weimai.net.acc.FavListAcc;
import com.torvilor.weimai.net.http.WeimaiHttpResponseHandler;
import com.torvilor.weimai.net.requestparams.FavAddParams;
import com.torvilor.weimai.net.requestparams.FavListParams;
import com.torvilor.weimai.net.result.CommonApiResult;
import com.torvilor.weimai.util.ToastUtils;
import com.torvilor.weimai.util.UserPrefs;
import com.torvilor.weimai.widget.FavMerchantView;
import com.torvilor.weimai.widget.refresh.PullToRefreshListView;
import com.torvilor.weimai.widget.swipe.app.SwipeBackActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.math.NumberUtils;

public class FavMerchantActivity extends SwipeBackActivity implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {

	private PullToRefreshListView listView;
	private FavMerchantAdapter adapter;
	/**
	 * Number of pages appended since the last fresh load; used to pick the next page number when
	 * loading more.
	 */
	private int loadedPages = 0;
	/**
	 * Guards against overlapping list requests; loadList does nothing while it is true.
	 */
	private boolean loading;
	private TextView invitorTab;
	private TextView partnerTab;
	private View invitorLine;
	private View partnerLine;
	private Drawable searchIcon;
	private TextView rightButton;
	private View emptyView;
	private List<FavListItem> items = new ArrayList<FavListItem>();
	/**
	 * Search keyword sent with every list request once it has been set; null means no filter.
	 */
	private String keyword = null;
	private int initialType = 1;
	/**
	 * Currently selected tab, 1 or 2, sent as my_type.
	 */
	private int userType = 1;
	private FavOprDialog confirmDialog;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Result code 11111 carries a search keyword under "key_word"; the list is reloaded from
		// page 1 with it, and the keyword stays in effect for later tab switches.
		case 11111:
			keyword = data.getStringExtra("key_word");
			loadList(false, userType, keyword);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_fav_merchant);
		View leftButton = findViewById(R.id.title_left_button);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setTitleText(getString(R.string.title_fav_merchant));
		searchIcon = getResources().getDrawable(R.drawable.ic_title_search);
		searchIcon.setBounds(0, 0, searchIcon.getIntrinsicWidth(), searchIcon.getIntrinsicHeight());
		rightButton = (TextView) findViewById(R.id.title_right_button);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setCompoundDrawables(null, null, searchIcon, null);
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FavMerchantActivity.this, SearchActivity.class);
				intent.putExtra("simple", 4);
				// The search screen receives the current tab so that it can search within the same
				// kind of shops.
				intent.putExtra("sellbuyer", userType);
				startActivity(intent);
			}
		});
		invitorTab = (TextView) findViewById(R.id.divider_invator);
		partnerTab = (TextView) findViewById(R.id.divider_parner);
		invitorLine = findViewById(R.id.divider_invator_line);
		invitorLine.setVisibility(View.VISIBLE);
		partnerLine = findViewById(R.id.divider_parner_line);
		partnerLine.setVisibility(View.GONE);

		invitorTab.setOnClickListener(tabClickListener);
		partnerTab.setOnClickListener(tabClickListener);
		listView = (PullToRefreshListView) findViewById(R.id.list_view);
		adapter = new FavMerchantAdapter();
		listView.setAdapter(adapter);

		LayoutInflater inflater = LayoutInflater.from(this);
		// Inflated without a parent; it is attached to the list only when a load finishes with no
		// items.
		emptyView = inflater.inflate(R.layout.view_empty, null, false);
		((ImageView) emptyView.findViewById(R.id.empty_img)).setImageResource(R.drawable.ic_search_no_shop);
		((TextView) emptyView.findViewById(R.id.empty_text)).setText("当前没有店铺哦!");
		emptyView.findViewById(R.id.empty_go).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openMainTab();
			}
		});
		emptyView.findViewById(R.id.empty_go).setVisibility(View.VISIBLE);

		listView.setOnItemClickListener(this);
		listView.getRefreshableView().setOnItemLongClickListener(this);
		loadList(false, userType, keyword);
	}

	private void openMainTab() {
		Intent intent = new Intent(this, MainActivityV3.class);
		intent.putExtra("directTabIndex", 0);
		startActivity(intent);
	}

	View.OnClickListener tabClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.divider_invator:
				switchTab(1);
				break;
			case R.id.divider_parner:
				switchTab(2);
				break;
			default:
				break;
			}
		}
	};

	private void switchTab(int userTpe) {
		// The old tab's rows are cleared at once, and loading is reset so that a request still in
		// flight for the old tab cannot block the new one; its response is later discarded by the
		// requestType check.
		items.clear();
		adapter.notifyDataSetChanged();
		loading = false;
		if (userTpe == 1) {
			userType = 1;
			invitorLine.setVisibility(View.VISIBLE);
			partnerLine.setVisibility(View.GONE);
			invitorTab.setTextColor(Color.parseColor("#ef4d42"));
			partnerTab.setTextColor(Color.parseColor("#6f727b"));
			loadList(false, userType, keyword);
		} else {
			userType = 2;
			invitorLine.setVisibility(View.GONE);
			partnerLine.setVisibility(View.VISIBLE);
			invitorTab.setTextColor(Color.parseColor("#6f727b"));
			partnerTab.setTextColor(Color.parseColor("#ef4d42"));
			loadList(false, userType, keyword);
		}
		// Set after loadList because the request is asynchronous; the success handler of a fresh
		// load also resets the count to 0 and then raises it to 1.
		loadedPages = 1;
	}

	private class FavMerchantAdapter extends BaseAdapter {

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

			// Recycled rows are reused as FavMerchantView and only rebound to the new item.
			FavMerchantView view = (FavMerchantView) convertView;
			if (view == null) {
				view = new FavMerchantView(FavMerchantActivity.this);
			}
			view.setData(items.get(position));
			return view;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long id) {
		// id comes from getItemId, which returns the index into items, so it is used instead of
		// the raw list position.
		final FavListItem favItem = items.get((int) id);
		Intent intent = new Intent(FavMerchantActivity.this, ItemWebActivity.class);
		// A ready-made item URL is used when present; otherwise a shop page URL is built from the
		// merchant id and the logged-in user's id and token.
		if (favItem.getItem_url() != null) {

			intent.putExtra("url", favItem.getItem_url());
		} else {
			intent.putExtra("url",
					"https://mall.example/wholesale/" + "merchant#" + "?mid=" + favItem.getMerchant().getMid() + "&uid="
							+ UserPrefs.getUserId() + "&" + "token=" + UserPrefs.getUserToken() + "&storyUid" + "="
							+ "&from=" + "android");
		}
		FavMerchantActivity.this.startActivity(intent);
	}

	private void showCancelDialog(final FavListItem favItem) {
		confirmDialog = new FavOprDialog(FavMerchantActivity.this, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelFavorite(favItem);
				confirmDialog.dismiss();
			}
		});
		confirmDialog.show();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		final FavListItem favItem = items.get((int) id);
		showCancelDialog(favItem);
		// Returning true consumes the long press, so the normal click does not also open the shop.
		return true;
	}

	private void loadList(final boolean toLoadMore, int userType, String keyword) {
		if (!loading) {
			loading = true;
			final int requestType = userType;
			FavListParams arg = new FavListParams();
			arg.setType(2);
			int page = 1;
			if (toLoadMore) {
				// Paging is 1-based: after two pages have loaded, loadedPages is 2 and a load-more
				// request asks for page 3.
				page = loadedPages + 1;
			}
			arg.setPage(page);
			arg.setMy_type(userType);
			if (keyword != null) {
				arg.setKeyword(keyword);
			}
			WeimaiHttpResponseHandler<CommonApiResult<ListData<FavListItem>>> handler = new WeimaiHttpResponseHandler<CommonApiResult<ListData<FavListItem>>>() {

				@Override
				public void onSuccess(CommonApiResult<ListData<FavListItem>> data) {
					// Responses for a tab the user has already left are dropped, so they cannot
					// mix into the new tab's list.
					if (requestType != FavMerchantActivity.this.userType) {
						return;
					}
					if (data.getData() != null && data.getData().getList() != null) {
						// A fresh load replaces the list and restarts the page count at 0, which
						// the increment below raises to 1.
						if (!toLoadMore) {
							items.clear();
							loadedPages = 0;
						}
						loadedPages++;
						items.addAll(data.getData().getList());
						adapter.notifyDataSetChanged();
					}

				}

				@Override
				public void onFailure(int responseCode, CommonApiResult<ListData<FavListItem>> errorInfo) {
					handleCommonFailure(getApplicationContext(), errorInfo.getCode(), errorInfo);

				}

				@Override
				public void onFinish() {
					super.onFinish();
					// loading is cleared only by a request for the current tab; after a tab
					// switch, switchTab has already cleared it and the newer request owns it.
					if (requestType == FavMerchantActivity.this.userType) {
						loading = false;
					}
					// The empty view is attached only when nothing is loaded, including after
					// failures, and the pull-to-refresh indicator is always stopped.
					if (items == null || items.size() == 0) {
						listView.setEmptyView(emptyView);
					}
					listView.onRefreshComplete();
				}

			};
			new FavListAcc(arg, handler).access();
		}
	}

	private void cancelFavorite(final FavListItem favItem) {
		FavAddParams arg = new FavAddParams();
		arg.setType(2);
		// A merchant id that cannot be parsed as a number becomes 0.
		arg.setData_id(NumberUtils.toInt(favItem.getMerchant().getMid(), 0));
		WeimaiHttpResponseHandler<FavResult> handler = new WeimaiHttpResponseHandler<FavResult>() {

			@Override
			public void onSuccess(FavResult data) {
				// The removed object is the same FavListItem that was long-pressed, so only that
				// row disappears and the list is not reloaded.
				items.remove(favItem);
				adapter.notifyDataSetChanged();
				ToastUtils.showToast(FavMerchantActivity.this, 0, "取消店铺收藏成功");
			}

			@Override
			public void onFailure(int responseCode, FavResult errorInfo) {
				ToastUtils.showToast(FavMerchantActivity.this, 0, "取消店铺收藏失败");
			}
		};
		new FavDel(arg, handler).access();
	}

}
