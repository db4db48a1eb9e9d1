/*
 * Shows a keyword search as a pull-to-refresh list of either products or shops, fetched from the
 * server one page at a time. onCreate reads the intent extras, then initViews wires the widgets,
 * picks one adapter by searchType and calls refreshResults, which sends the request to
 * loadProducts or loadShops. The loaders and their response handlers share the page counter, the
 * products and shops lists the adapters read, and request ids that drop stale responses. Sort tabs
 * and the filter pop view change orderBy and reload products from page 1.
 */
package com.torvilor.weimai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torvilor.weimai.R;
import com.torvilor.weimai.dto.v4.MarkectProductFeed;
import com.torvilor.weimai.dto.v4.MarkectShopFeed;
import com.torvilor.weimai.net.acc.GetMarkectProductList;
import com.torvilor.weimai.net.acc.GetMarkectShopList;
import com.torvilor.weimai.net.http.WeimaiHttpResponseHandler;
import com.torvilor.weimai.net.requestparams.MarkectProductListParams;
import com.torvilor.weimai.net.requestparams.MarkectShopListParams;
import com.torvilor.weimai.net.result.BaseApiResult;
import com.torvilor.weimai.net.result.ListDataResult;
import com.torvilor.weimai.ui.BaseActivity;
import com.torvilor.weimai.util.AppUtils;
import com.torvilor.weimai.util.UserPrefs;
import com.torvilor.weimai.widget.FavShopFeedView;
import com.torvilor.weimai.widget.SearchFilterPopView;
import com.torvilor.weimai.widget.SearchResultBuyerPairView;
import com.torvilor.weimai.widget.SearchResultBuyerProdView;
import com.torvilor.weimai.widget.SearchResultSellerPairView;
import com.torvilor.weimai.widget.SearchResultSellerProdView;
import com.torvilor.weimai.widget.refresh.PullToRefreshBase;
import com.torvilor.weimai.widget.refresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for the sort tabs, the filter toggle and the layout button, and as
 * the ChoiceChangeListener that receives sort choices from the filter pop view.
 */
public class SearchResultActivity extends BaseActivity implements View.OnClickListener, SearchFilterPopView.ChoiceChangeListener {
	private ProductAdapter productAdapter;
	private ShopAdapter shopAdapter;
	protected PullToRefreshListView pullListView;

	/**
	 * Backing list for ProductAdapter; a page-1 load clears it, and each successful response
	 * appends its list.
	 */
	private List<MarkectProductFeed> products = new ArrayList<>();
	private List<MarkectShopFeed> shops = new ArrayList<>();
	private String keyword;
	private int offset = 0;
	/**
	 * Next page to request. It is reset to 1 for a new keyword or sort order and increased only
	 * after a response carrying a non-null list, so a pull-up asks for the following page.
	 */
	private int page = 1;
	/**
	 * Each loadProducts call increments this, and its handler keeps the value. If the sort changes
	 * twice quickly, requests 1 and 2 go out; when response 1 arrives late, 1 != 2 and it is
	 * ignored.
	 */
	private int productRequestId = 0;
	private int shopRequestId = 0;
	/**
	 * Read from the "search_from" extra; a value of -1 shows the add-product link in the empty
	 * layout.
	 */
	private int searchFrom = 0;
	/**
	 * -1 means no class filter. Any other value is sent as class_id and makes the adapter use
	 * buyer views.
	 */
	private int clientId = -1;
	private String orderBy = "composite";
	/**
	 * 0 searches products and any other value searches shops; it selects the adapter, the loader
	 * and whether the sort bar is shown.
	 */
	private int searchType;

	/**
	 * 0 shows the volume and price tabs, sends wholesale flag 0 and uses buyer views; 1 shows the
	 * max volume and profit tabs and sends flag 1.
	 */
	private int userMode = 0;

	private int viewType = 0; // 0 shows one product per row, 1 shows two

	private ImageView listTypeButton;

	/**
	* 排序方式
	*/
	private TextView orderFilterText;
	private ImageView filterToggleIcon;
	private TextView volumesText;
	private TextView priceText;
	private TextView maxProfitText;
	private TextView maxVolumesText;

	private ImageView backTopButton;
	private SearchFilterPopView filterPopView;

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
			default:
				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// The back-to-top button is shown only while the first visible row is past index 0.
			if (firstVisibleItem <= 0) {
				backTopButton.setVisibility(View.GONE);
			} else {
				backTopButton.setVisibility(View.VISIBLE);
			}
		}
	};
	private LinearLayout emptyLayout;
	private ImageView emptyImage;
	private TextView emptyText;
	private TextView emptyAddText;
	private EditText searchEdit;

	/**
	 * Needs the fields that onCreate sets from the intent, and it starts the first load, so it
	 * must run after those extras are read.
	 */
	protected void initViews() {
		searchEdit = (EditText)findViewById(R.id.search_content);
		emptyImage = (ImageView)findViewById(R.id.emp_img);
		emptyText = (TextView)findViewById(R.id.emp_text);
		emptyAddText = (TextView)findViewById(R.id.emp_add);
		backTopButton = (ImageView)findViewById(R.id.back_top);
		pullListView = (PullToRefreshListView)findViewById(R.id.lst_feed);
		pullListView.setOnScrollListener(scrollListener);
		emptyLayout = (LinearLayout)findViewById(R.id.comment_empty);

		orderFilterText = (TextView)findViewById(R.id.tv_order_filter);
		volumesText = (TextView)findViewById(R.id.tv_order_filter_volumes);
		priceText = (TextView)findViewById(R.id.tv_order_filter_price);
		maxProfitText = (TextView)findViewById(R.id.tv_order_filter_max_profit);
		maxVolumesText = (TextView)findViewById(R.id.tv_order_filter_max_volumes);
		listTypeButton = (ImageView)findViewById(R.id.iv_list_ui_type);
		filterToggleIcon = (ImageView)findViewById(R.id.iv_search_filter_pop_status);

		searchEdit.setText(keyword);

		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// IME actions can arrive with a null KeyEvent, so the event is checked for null
				// before its key code is read.
				if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					// Resetting to page 1 makes the loader clear the old results before the new
					// keyword is searched.
					page = 1;
					keyword = searchEdit.getText().toString();
					if (searchType == 0) {
						loadProducts();
					} else {
						loadShops();
					}
					AppUtils.hideKeyboard(searchEdit);
					handled = true;
				}
				return handled;
			}
		});

		emptyAddText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(SearchResultActivity.this, ItemActivityV2.class));
			}
		});

		if (searchFrom == -1) {
			emptyText.setText("您还没有此类商品哦！");
			emptyAddText.setVisibility(View.VISIBLE);
		}

		findViewById(R.id.marcket_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SearchResultActivity.this.finish();
			}
		});

		// BOTH turns on pull-down, which restarts from page 1, and pull-up, which keeps page and
		// appends the next page.
		pullListView.setMode(PullToRefreshBase.Mode.BOTH);

		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				page = 1;
				refreshResults();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshResults();
			}
		});

		pullListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
		ListView lv = pullListView.getRefreshableView();
		View searchOrderView = findViewById(R.id.ly_search_order);
		// Only one adapter is created, chosen by searchType, so the other adapter field stays null
		// for the life of the screen.
		if (searchType == 0) {
			productAdapter = new ProductAdapter();
			lv.setAdapter(productAdapter);

			searchOrderView.setVisibility(View.VISIBLE);
		} else {
			shopAdapter = new ShopAdapter();
			lv.setAdapter(shopAdapter);

			searchOrderView.setVisibility(View.GONE);
		}

		// The first load runs after the adapter is attached, because loadProducts calls
		// productAdapter.notifyDataSetChanged.
		refreshResults();

		backTopButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ListView listView = pullListView.getRefreshableView();
				listView.setSelection(0);
			}
		});

		findViewById(R.id.ly_order_filter).setOnClickListener(this);
		volumesText.setOnClickListener(this);
		priceText.setOnClickListener(this);
		maxVolumesText.setOnClickListener(this);
		maxProfitText.setOnClickListener(this);

		listTypeButton.setOnClickListener(this);

		// userMode values other than 0 and 1 leave the tabs as the layout defines them.
		switch (userMode) {
		case 1:
			volumesText.setVisibility(View.GONE);
			priceText.setVisibility(View.GONE);
			maxVolumesText.setVisibility(View.VISIBLE);
			maxProfitText.setVisibility(View.VISIBLE);
			break;
		case 0:
			volumesText.setVisibility(View.VISIBLE);
			priceText.setVisibility(View.VISIBLE);
			maxVolumesText.setVisibility(View.GONE);
			maxProfitText.setVisibility(View.GONE);
			break;
		}

		filterPopView = (SearchFilterPopView)findViewById(R.id.ly_search_filter_pop);
		filterPopView.setOnChoiceChangeListener(this);
	}

	/**
	 * Sets all five sort labels to the unselected colour, then colours only the given one as
	 * selected.
	 */
	private void selectOrderTab(TextView tabItem) {
		orderFilterText.setTextColor(getResources().getColor(R.color.search_filter_unselected));
		volumesText.setTextColor(getResources().getColor(R.color.search_filter_unselected));
		priceText.setTextColor(getResources().getColor(R.color.search_filter_unselected));

		maxProfitText.setTextColor(getResources().getColor(R.color.search_filter_unselected));
		maxVolumesText.setTextColor(getResources().getColor(R.color.search_filter_unselected));
		tabItem.setTextColor(getResources().getColor(R.color.search_filter_selected));
	}

	public void refreshResults() {
		if (searchType == 0) {
			loadProducts();
		} else {
			loadShops();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// Opens or closes the filter pop view and switches the arrow icon to match; onDismissed
		// also resets the icon to closed.
		case R.id.ly_order_filter:
			if (filterPopView.getVisibility() == View.VISIBLE) {
				filterPopView.setVisibility(View.GONE);
				filterToggleIcon.setImageResource(R.drawable.search_filter_zonghe_close);
			} else {
				filterPopView.setVisibility(View.VISIBLE);
				filterToggleIcon.setImageResource(R.drawable.search_filter_zonghe_open);
			}
			break;

		// Each sort tab sets orderBy, restarts at page 1 and reloads products. The volume tab and
		// the max-volume tab both send "sales".
		case R.id.tv_order_filter_volumes:
			selectOrderTab(volumesText);
			orderBy = "sales";
			page = 1;
			loadProducts();
			break;
		case R.id.tv_order_filter_price:
			selectOrderTab(priceText);
			orderBy = "priceasc";
			page = 1;
			loadProducts();
			break;
		case R.id.tv_order_filter_max_profit:
			selectOrderTab(maxProfitText);
			orderBy = "profit";
			page = 1;
			loadProducts();
			break;
		case R.id.tv_order_filter_max_volumes:
			selectOrderTab(maxVolumesText);
			orderBy = "sales";
			page = 1;
			loadProducts();
			break;

		// Switches between one and two products per row. notifyDataSetChanged makes the list read
		// getCount and getItemViewType again, so rows are rebuilt in the new layout.
		case R.id.iv_list_ui_type:
			if (viewType == 0) {
				viewType = 1;
				listTypeButton.setImageResource(R.drawable.list_type_list);
			} else {
				viewType = 0;
				listTypeButton.setImageResource(R.drawable.list_type_grid);
			}

			productAdapter.notifyDataSetChanged();
			break;

		}
	}

	/**
	 * Shows one FavShopFeedView per shop and reuses convertView when the list supplies one.
	 */
	private class ShopAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return shops.size();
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
		public View getView(int position, View convertVeiw, ViewGroup parent) {
			FavShopFeedView feedView = (FavShopFeedView)convertVeiw;
			if (feedView == null) {
				feedView = new FavShopFeedView(SearchResultActivity.this);
			}
			feedView.setData(shops.get(position), position);
			return feedView;
		}
	}

	/**
	 * Builds product rows as single items or pairs, depending on viewType, using seller or buyer
	 * views.
	 */
	private class ProductAdapter extends BaseAdapter {

		/**
		 * In pair mode the row count rounds up: 5 products give (5+1)/2 = 3 rows, and the last row
		 * holds one product.
		 */
		@Override
		public int getCount() {
			// in two-per-row mode each row holds a pair of products
			return viewType == 0 ? products.size() : (products.size() + 1) / 2;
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
		public View getView(int position, View convertVeiw, ViewGroup parent) {

			// Seller views are used only when there is no class filter and userMode is not 0;
			// every other case uses buyer views.
			if (clientId == -1 && userMode != 0) {
				if (viewType == 0) {
					SearchResultSellerProdView feedView = (SearchResultSellerProdView)convertVeiw;

					if (feedView == null) {
						feedView = new SearchResultSellerProdView(SearchResultActivity.this, SearchResultSellerProdView.SellerViewType.Rect);
					}

					feedView.bind(products.get(position));

					return feedView;
				} else if (viewType == 1) {
					SearchResultSellerPairView feedView = (SearchResultSellerPairView)convertVeiw;

					if (feedView == null) {
						feedView = new SearchResultSellerPairView(SearchResultActivity.this);
					}

					MarkectProductFeed[] feeds = new MarkectProductFeed[2];
					// Pair row p shows products 2p and 2p+1. The bounds checks leave a slot null
					// past the end, so with 5 products row 2 gets index 4 and null.
					if (position * 2 < products.size()) {
						feeds[0] = products.get(position * 2);
					}
					if (position * 2 + 1 < products.size()) {
						feeds[1] = products.get(position * 2 + 1);
					}
					feedView.setFeeds(feeds);

					return feedView;
				}
			} else {
				if (viewType == 0) {
					SearchResultBuyerProdView feedView = (SearchResultBuyerProdView)convertVeiw;

					if (feedView == null) {
						feedView = new SearchResultBuyerProdView(SearchResultActivity.this, SearchResultBuyerProdView.ViewShape.Rect);
					}

					feedView.bind(products.get(position));

					return feedView;
				} else if (viewType == 1) {
					SearchResultBuyerPairView feedView = (SearchResultBuyerPairView)convertVeiw;

					if (feedView == null) {
						feedView = new SearchResultBuyerPairView(SearchResultActivity.this);
					}

					MarkectProductFeed[] feeds = new MarkectProductFeed[2];
					if (position * 2 < products.size()) {
						feeds[0] = products.get(position * 2);
					}
					if (position * 2 + 1 < products.size()) {
						feeds[1] = products.get(position * 2 + 1);
					}
					feedView.setFeeds(feeds);

					return feedView;
				}
			}

			return null;
		}

		/**
		 * Giving each layout its own type means the list never passes a single-item view to a pair
		 * row, which getView would fail to cast.
		 */
		@Override
		public int getItemViewType(int position) {
			// one view type per layout mode
			return viewType == 0 ? 0 : 1;
		}

		/**
		 * Matches the two values getItemViewType can return.
		 */
		@Override
		public int getViewTypeCount() {
			return 2;
		}
	}

	/**
	 * The extras are read before initViews, which needs them. The defaults are type 0, from 0,
	 * client -1 and mode 0, and keyword is null if the extra is missing.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_search_result);

		keyword = getIntent().getStringExtra("search_content");
		searchType = getIntent().getIntExtra("search_type", 0);
		searchFrom = getIntent().getIntExtra("search_from", 0);
		clientId = getIntent().getIntExtra("search_client_id", -1);
		userMode = getIntent().getIntExtra("user_mode", 0);

		initViews();
	}

	/**
	 * Matches the chosen label against the string resources to pick orderBy. A label that matches
	 * none keeps the current orderBy but still reloads from page 1.
	 */
	@Override
	public void onChoiceChanged(String result) {
		orderFilterText.setText(result);
		selectOrderTab(orderFilterText);
		if (result.equals(getString(R.string.order_zonghe))) {
			orderBy = "composite";
		} else if (result.equals(getString(R.string.order_xinpin))) {
			orderBy = "newer";
		} else if (result.equals(getString(R.string.order_fav))) {
			orderBy = "collection";
		} else if (result.equals(getString(R.string.order_price_asc))) {
			orderBy = "priceasc";
		} else if (result.equals(getString(R.string.order_price_desc))) {
			orderBy = "pricedesc";
		}
		page = 1;
		loadProducts();
	}

	/**
	 * Shows either the list or the empty layout, and sets the empty text and image by searchType.
	 */
	public void showEmpty(boolean isEmpty) {
		if (isEmpty) {
			pullListView.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
			if (searchType == 0) {
				emptyText.setText("还没有商品哦~");
				emptyImage.setImageResource(R.drawable.ic_product_search_empty);
			} else {
				emptyText.setText("还没有店铺哦~");
				emptyImage.setImageResource(R.drawable.ic_shop_search_empty);
			}
		} else {
			pullListView.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * The keyword is sent only when it is non-empty, and class_id only when a client id is set.
	 */
	public void loadProducts() {
		MarkectProductListParams params = new MarkectProductListParams();
		params.setPage(page);
		if (keyword != null && keyword.length() != 0) {
			params.setKeyword(keyword);
		}
		if (clientId != -1) {
			params.setClass_id(clientId);
		}

		params.setIsWholesale(userMode == 0 ? 0 : 1);
		params.setOrderby(orderBy);

		// On page 1 the old results are cleared and the refresh indicator is shown at once, before
		// any response arrives.
		if (page == 1) {
			products.clear();
			productAdapter.notifyDataSetChanged();
			pullListView.setRefreshing();
		}

		final int requestId = ++productRequestId;
		WeimaiHttpResponseHandler handler = new WeimaiHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, BaseApiResult resultObj) {
				onProductPageFailed(statusCode, (ListDataResult<MarkectProductFeed>)resultObj);
			}

			public void onProductPageFailed(int statusCode, ListDataResult<MarkectProductFeed> result) {
			};

			@Override
			public void onSuccess(final BaseApiResult resultObj) {
				handleProductPage((ListDataResult<MarkectProductFeed>)resultObj);
			};

			public void handleProductPage(ListDataResult<MarkectProductFeed> result) {
				// Drops the response if a newer product request has started since this one.
				if (requestId != productRequestId) {
					return;
				}
				// A null list leaves page unchanged, so the next pull asks for the same page
				// again.
				if (result.getList() != null) {
					// page is a shared field read when the response arrives, and it is still 1 for
					// the first page of a fresh search.
					if (page == 1) {
						products.clear();
					}

					products.addAll(result.getList());
					productAdapter.notifyDataSetChanged();
					page++;
				}
			}

			@Override
			public void onFinish() {
				// This check also applies here, so only the latest request ends the refresh
				// animation and decides whether the empty state is shown.
				if (requestId != productRequestId) {
					return;
				}
				pullListView.onRefreshComplete();
				showEmpty(products.size() == 0);
			}

		};

		// Logged-out users are served through accessMd5 and logged-in users through access.
		if (!UserPrefs.isLoggedIn()) {
			new GetMarkectProductList(params, handler).accessMd5();
		} else {
			new GetMarkectProductList(params, handler).access();
		}
	}

	/**
	 * Unlike loadProducts, this always sets the keyword, even a null or empty one, and does not
	 * clear the list or show the refresh indicator before the request; old shops stay visible
	 * until the response replaces them.
	 */
	public void loadShops() {
		MarkectShopListParams params = new MarkectShopListParams();
		params.setKeyword(keyword);
		params.setPage(page);

		final int requestId = ++shopRequestId;
		WeimaiHttpResponseHandler handler = new WeimaiHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, BaseApiResult resultObj) {
				onShopPageFailed(statusCode, (ListDataResult<MarkectShopFeed>)resultObj);
			}

			public void onShopPageFailed(int statusCode, ListDataResult<MarkectShopFeed> result) {
			};

			@Override
			public void onSuccess(final BaseApiResult resultObj) {
				handleShopPage((ListDataResult<MarkectShopFeed>)resultObj);
			};

			public void handleShopPage(ListDataResult<MarkectShopFeed> result) {
				// Responses from any shop request older than the latest are ignored.
				if (requestId != shopRequestId) {
					return;
				}
				if (result.getList() != null) {
					if (page == 1) {
						shops.clear();
					}

					shops.addAll(result.getList());
					shopAdapter.notifyDataSetChanged();
					// The page only advances when a list was received, so a failed or empty-body
					// page is requested again on the next pull-up.
					page++;
				}
			}

			@Override
			public void onFinish() {
				if (requestId != shopRequestId) {
					return;
				}
				pullListView.onRefreshComplete();
				// Decides empty state from the whole shops list, so an empty later page keeps
				// showing earlier results.
				showEmpty(shops.size() == 0);
			}

		};

		new GetMarkectShopList(params, handler).access();
	}

	/**
	 * Called when the filter pop view closes itself; it resets the toggle icon so it matches the
	 * hidden state.
	 */
	@Override
	public void onDismissed() {
		filterToggleIcon.setImageResource(R.drawable.search_filter_zonghe_close);
	}
}
