/*
 * Shows a paged list of hot products for one category in a pull-to-refresh list. onCreateLazy
 * reads the category id from the arguments, and initViews wires the list, adapter and back-to-top
 * button before the first loadData call. loadData sends the class id and the current page through
 * CateHotSuggestAcc. A successful response replaces the product list when it is page 1 and appends
 * otherwise, then advances page. When a request finishes, the refresh indicator stops and the
 * empty view is shown if there are no products. Pull-down resets page to 1; pull-up requests
 * whatever page comes next.
 */
package com.torvilor.weimai.fragment.market;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torvilor.weimai.R;
import com.torvilor.weimai.dto.v4.CateHotSuggestData;
import com.torvilor.weimai.dto.v4.MarkectProductFeed;
import com.torvilor.weimai.net.acc.CateHotSuggestAcc;
import com.torvilor.weimai.net.http.WeimaiHttpResponseHandler;
import com.torvilor.weimai.net.requestparams.CateHotSuggestParams;
import com.torvilor.weimai.net.result.BaseApiResult;
import com.torvilor.weimai.net.result.CommonApiResult;
import com.torvilor.weimai.widget.SearchResultBuyerProdView;
import com.torvilor.weimai.widget.base.BaseFragment;
import com.torvilor.weimai.widget.refresh.PullToRefreshBase;
import com.torvilor.weimai.widget.refresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class HotSuggestFragment extends BaseFragment {
	protected PullToRefreshListView refreshListView;
	
    private ImageView backTop;
    private LinearLayout emptyView;
    private ImageView emptyImage;
    private TextView emptyText;
    private ProductAdapter adapter;

    private List<MarkectProductFeed> products = new ArrayList<MarkectProductFeed>();
    private int categoryId = 0;
    
    /**
     * Next page to request. It starts at 1 and goes up by one after each successful load that
     * contains a list.
     */
    private int page = 1;

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            // Shows the back-to-top button only when the first visible row is past position 0.
            if (firstVisibleItem <= 0) {
                backTop.setVisibility(View.GONE);
            } else {
                backTop.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
            }
        }
    };
    
    private void loadData() {
    	// With category id 0 no request is sent, so none of the handler callbacks run.
    	if(categoryId == 0){
    		return;
    	}
    	CateHotSuggestParams params = new CateHotSuggestParams();
    	params.setClassId(categoryId);
    	params.setPage(page);

    	WeimaiHttpResponseHandler handler = new WeimaiHttpResponseHandler() {

			@Override
			public void onFinish() {
				super.onFinish();
				refreshListView.onRefreshComplete();
				// The empty view appears whenever a finished request leaves the product list
				// empty.
				if(products.size() == 0) {
					showEmptyView();
				}
			}

			@Override
			public void onFailure(int responseCode, BaseApiResult apiResult) {
				handleFailure(responseCode, (CommonApiResult<CateHotSuggestData>) apiResult);
			}

			@Override
			public void onSuccess(BaseApiResult apiResult) {
				handleSuccess((CommonApiResult<CateHotSuggestData>) apiResult);
			}

			public void handleFailure(int responseCode, CommonApiResult<CateHotSuggestData> apiResult) {
				// Failure handling goes through handleCommonFailure with the host activity; the
				// products already loaded are kept.
				handleCommonFailure(getHostActivity(), responseCode, apiResult);
				
			}

			public void handleSuccess(CommonApiResult<CateHotSuggestData> apiResult) {
				// If any level of the response is missing, products and page both stay unchanged.
				if(apiResult == null || apiResult.getData() == null || apiResult.getData().getListData() == null ||
						apiResult.getData().getListData().getList() == null)
				{
					return;
				}
				// Page 1 replaces the list and later pages append to it. For example, a pull-down
				// sets page to 1, clears the list, adds 20 products and moves page to 2; the next
				// pull-up then requests page 2 and appends.
				if(page == 1){
					products.clear();
				}
				products.addAll(apiResult.getData().getListData().getList());
				adapter.notifyDataSetChanged();
				// Page only advances after products have been added, so a page that fails to load
				// is requested again on the next pull-up.
				page = page + 1;
				
			}

				
    	};
    	CateHotSuggestAcc acc = new CateHotSuggestAcc(params, handler);
        acc.access();
    }
    @Override
    public void onResumeLazy() {
        super.onResumeLazy();
    }
    @Override
    public void onCreateLazy(Bundle savedInstanceState) {
        super.onCreateLazy(savedInstanceState);
        setContentView(R.layout.fragment_market_item);
        categoryId = getArguments().getInt("intent_int_index");
        initViews();
    }
    public void showEmptyView(){
    	// Hides the list completely and shows the placeholder image and text in its place.
    	refreshListView.setVisibility(View.GONE);
    	emptyView.setVisibility(View.VISIBLE);
        emptyText.setText("还没有商品哦~");
        emptyImage.setImageResource(R.drawable.ic_product_search_empty);
    }
    
    protected void initViews() 
    {
    	emptyImage = findView(R.id.emp_img);
        emptyText = findView(R.id.emp_text);
        emptyView = findView(R.id.comment_empty);
        backTop = findView(R.id.back_top);
        
        refreshListView = findView(R.id.lst_feed);
    	refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
    	refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
        {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
            {
            	page = 1;
                loadData();
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView)
            {
            	loadData();
            }
        });
    	ListView listView = refreshListView.getRefreshableView();
        refreshListView.setOnScrollListener(scrollListener);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            }
        });
        // Returns the same ListView as listView above.
        ListView topListView = refreshListView.getRefreshableView();
        adapter = new ProductAdapter();
        topListView.setAdapter(adapter);
        loadData();

        backTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	ListView listView = refreshListView.getRefreshableView();
                listView.setSelection(0);
            }
        });
    }
    
    private class ProductAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return products.size();
        }

        @Override
        public Object getItem(int i) {
            // The rows do not use getItem; getView reads products by position instead.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
        	// Reuses the recycled row when one is given, otherwise builds a rectangular
        	// SearchResultBuyerProdView, then binds the product at this position.
        	SearchResultBuyerProdView subView = (SearchResultBuyerProdView) view;
            if (subView == null) {
            	subView = new SearchResultBuyerProdView(getActivity(),SearchResultBuyerProdView.ViewShape.Rect);
            }
            subView.bind(products.get(i));
            return subView;
        }
    }

}
