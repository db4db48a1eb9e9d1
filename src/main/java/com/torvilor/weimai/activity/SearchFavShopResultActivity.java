/*
 * Shows the user's favourited shops that match a search keyword in a pull-to-refresh list, with
 * paging, opening a shop on tap and removing the favourite on long press. onCreate reads the
 * keyword from the launching intent and calls initView, which wires up the list and starts the
 * first load. loadFavShops fetches one page into favList, the list behind FavShopAdapter.
 * cancelFav removes an entry from that same list once the server confirms. The loading flag lets
 * only one list request run at a time and is cleared in the handler's onFinish.
 */
package com.torvilor.weimai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.torvilor.weimai.net.result.BaseApiResult;
import com.torvilor.weimai.net.result.CommonApiResult;
import com.torvilor.weimai.ui.BaseActivity;
import com.torvilor.weimai.util.ToastUtils;
import com.torvilor.weimai.util.UserPrefs;
import com.torvilor.weimai.widget.FavMerchantView;
import com.torvilor.weimai.widget.refresh.PullToRefreshBase;
import com.torvilor.weimai.widget.refresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.math.NumberUtils;

public class SearchFavShopResultActivity extends BaseActivity implements AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener {
	/**
	 * Number of pages now held in favList; a pull-up asks for page + 1.
	 */
	private int page = 0;
	/**
	 * Backing data for FavShopAdapter; both paging and cancelFav change it and then call
	 * notifyDataSetChanged.
	 */
	private List<FavListItem> favList = new ArrayList<FavListItem>();
	/**
	 * Kept in a field so the dialog's own click listener can dismiss it.
	 */
	private FavOprDialog cancelDialog;
	private ImageView backTopButton;
	private EditText searchEdit;
	private View emptyView;
	private TextView empAdd,empText;
	private ImageView empImg;
	/**
	 * Taken from the search_type intent extra, defaulting to 1.
	 */
	private int searchType;
	private String keyword = null;
	private PullToRefreshListView listView;
	/**
	 * True while a list request is in flight; set in loadFavShops and cleared in the handler's
	 * onFinish.
	 */
	private boolean loading;
	private int flag = 0;
	private int type = 1;
	private int offset = 0;
	private FavShopAdapter adapter;
	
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
			// The back-to-top button shows only once the first row has scrolled off the top.
			if(firstVisibleItem <= 0){
				backTopButton.setVisibility(View.GONE);
			}else{
				backTopButton.setVisibility(View.VISIBLE);
			}
		}
	};
	
	
	/**
	 * Builds a new dialog on each long press; its confirm action cancels the favourite for this
	 * item and then closes the dialog.
	 */
	private void showCancelDialog(final FavListItem item){
		cancelDialog = new FavOprDialog(this, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelFav(item);
				cancelDialog.dismiss();
			}
		});
		cancelDialog.show();
		
	}
	
	/**
	 * refresh true appends the next page (pull-up); false reloads page 1 and replaces the list.
	 * Example: after the first load page is 1, so a pull-up requests page 2 and page becomes 2 on
	 * success, while a pull-down requests page 1 and resets the list.
	 */
	private void loadFavShops(final boolean refresh, int flag , String keyword) {
		// Drops the call while another load is still running.
		if(loading){
			return;
		}
		loading = true;
		FavListParams params = new FavListParams();
		// Same type value that cancelFav sends.
		params.setType(2);
		params.setPage(refresh?page+1:1);
		if(keyword != null){
			params.setKeyword(keyword);
		}
		
		WeimaiHttpResponseHandler handler = new WeimaiHttpResponseHandler() {

			@Override
			public void onSuccess(BaseApiResult result) {
				handleResult((CommonApiResult<ListData<FavListItem>>) result);
			}

			public void handleResult(CommonApiResult<ListData<FavListItem>> result) {
				// A response without data or without a list leaves page and favList unchanged.
				if(result.getData() == null || result.getData().getList()==null)return;
				// On a reload the count is reset, so the increment below makes it 1.
				if(!refresh){
					page = 0;
					favList.clear();
				}
				page++;
				favList.addAll(result.getData().getList());
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(int errorCode, BaseApiResult result) {
				handleFailure(errorCode, (CommonApiResult<ListData<FavListItem>>) result);
			}

			public void handleFailure(int errorCode,
					CommonApiResult<ListData<FavListItem>> result) {
				if (null != result) {
					handleCommonFailure(getApplicationContext(),result.getCode(), result);
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				loading = false;
				// The empty view is attached only after a load finishes with nothing to show, so
				// it cannot appear before the first response arrives.
				if(favList == null || favList.size() == 0){
					listView.setEmptyView(emptyView);
				}
				// Closes the pull indicator after both success and failure.
				listView.onRefreshComplete();
			}
		};
		FavListAcc acc = new FavListAcc(params, handler);
		acc.access();
	}
	
	/**
	 * Opens the main screen on its first tab; the empty view's button calls this.
	 */
	private void goToMain() {
		Intent intent = new Intent(this, MainActivityV3.class);
		intent.putExtra("directTabIndex", 0);
        startActivity(intent);
	}
	
	 private  void cancelFav(final FavListItem item){
	    	FavAddParams params = new FavAddParams();
	    	params.setType(2);
	    	// The merchant id arrives as a string, and NumberUtils.toInt yields 0 when it is not a
	    	// number.
	    	params.setData_id(NumberUtils.toInt(item.getMerchant().getMid(), 0));
	    	WeimaiHttpResponseHandler handler= new WeimaiHttpResponseHandler() {
				
				@Override
				public void onSuccess(BaseApiResult result) {
					handleResult((FavResult)result);
				}
				public void handleResult(FavResult result){
					// Removes the pressed entry only after the server confirms the cancellation.
					favList.remove(item);
					adapter.notifyDataSetChanged();
					ToastUtils.showToast(SearchFavShopResultActivity.this, Toast.LENGTH_SHORT, "取消店铺收藏成功");
				}
				
				@Override
				public void onFailure(int errorCode, BaseApiResult result) {
					handleFailure(errorCode, (FavResult)result);
				}
				public void handleFailure(int errorCode,FavResult result){
					ToastUtils.showToast(SearchFavShopResultActivity.this, Toast.LENGTH_SHORT, "取消店铺收藏失败");
				}
			};
			
			FavDel request = new FavDel(params,handler);
			request.access();
	 }

	protected void initView() {
		listView = (PullToRefreshListView) findViewById(R.id.lst_feed);
		listView.setOnScrollListener(scrollListener);
		
		adapter = new FavShopAdapter();
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull-down reloads page 1; a pull-up appends the next page.
				loadFavShops(false,searchType,keyword);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadFavShops(true,searchType,keyword);
			}
		});
		listView.setOnItemClickListener(this);
		listView.getRefreshableView().setOnItemLongClickListener(this);
		// Inflated here, but attached to the list only in the onFinish of a load.
		emptyView = LayoutInflater.from(this).inflate(R.layout.view_empty, null, false);
		((ImageView)emptyView.findViewById(R.id.empty_img)).setImageResource(R.drawable.ic_search_no_shop);
		((TextView)emptyView.findViewById(R.id.empty_text)).setText("当前没有店铺哦!");
		emptyView.findViewById(R.id.empty_go).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToMain();
			}
		});
		emptyView.findViewById(R.id.empty_go).setVisibility(View.VISIBLE);
			// First load of page 1, made once the adapter and listeners are in place.
			loadFavShops(false,searchType,keyword);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_marcket_search_result);
		keyword = getIntent().getStringExtra("search_content");
		searchType = getIntent().getIntExtra("search_type", 1);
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
				// Jumps to the first row; the scroll listener then hides this button.
				listView.getRefreshableView().setSelection(0);
			}
		});
		initView();
	}
	
	/**
	 * Presents each entry of favList as a FavMerchantView row.
	 */
	private class FavShopAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return favList.size();
		}

		@Override
		public Object getItem(int position) {
			return favList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the recycled row view when one is given.
			FavMerchantView favView = (FavMerchantView)convertView;
			if(favView == null){
				favView = new FavMerchantView(SearchFavShopResultActivity.this);
			}
			favView.setData(favList.get(position));
			return favView;
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Indexes favList by id, which getItemId sets to the position within favList.
		FavListItem item = favList.get((int)id);
		Intent intent = new Intent(SearchFavShopResultActivity.this,
				ItemWebActivity.class);
		// Uses the item's own url when it has one; otherwise builds the merchant page address from
		// the merchant id and the signed-in user's id and token.
		if(item.getItem_url()!=null){
			intent.putExtra("url", item.getItem_url());
		}else{
			intent.putExtra("url", "https://mall.shop.example/wholesale/merchant#?mid="+item.getMerchant().getMid()+"&uid="+UserPrefs.getUserId()+"&token="+UserPrefs.getUserToken()+"&storyUid=&from=android");
		}
		startActivity(intent);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		showCancelDialog(favList.get((int)id));
		// Returning true consumes the long press, so onItemClick does not also fire.
		return true;
	}
	
}
