/*
 * Shows one category's sub-groups in a pull-to-refresh list, each row drawn by a
 * CategorySecondView. onCreateLazy reads the category id from the arguments, then initViews wires
 * the list, adapter, scroll listener and back-to-top button and makes the first loadData call.
 * loadData sends only the category id through CateContentListV5Acc. On success the handler
 * rebuilds the shared items list, with an optional recommended group first and the server's level
 * list after it, and notifies the adapter. Pull-down and pull-up both call the same request, so
 * every refresh replaces the whole list rather than adding a page.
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
import com.torvilor.weimai.dialog.LoadingDialog;
import com.torvilor.weimai.dto.v4.CateContentListV5;
import com.torvilor.weimai.dto.v4.CategaryItemV5;
import com.torvilor.weimai.dto.v4.CategarySecondItemV5;
import com.torvilor.weimai.dto.v4.CategaryThirdItemV5;
import com.torvilor.weimai.net.acc.CateContentListV5Acc;
import com.torvilor.weimai.net.http.WeimaiHttpResponseHandler;
import com.torvilor.weimai.net.requestparams.CateContentParams;
import com.torvilor.weimai.net.result.BaseApiResult;
import com.torvilor.weimai.net.result.CommonApiResult;
import com.torvilor.weimai.widget.CategorySecondView;
import com.torvilor.weimai.widget.base.BaseFragment;
import com.torvilor.weimai.widget.refresh.PullToRefreshBase;
import com.torvilor.weimai.widget.refresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class CategoryFragment extends BaseFragment {
	protected PullToRefreshListView refreshListView;
	
    private ListView listView;
    
    private LoadingDialog loadingDialog;

    private ImageView backTop;
    private LinearLayout emptyView;
    private ImageView emptyImage;
    private TextView emptyText;
    private CategoryAdapter adapter;

    private int page = 1;
    private boolean isLoading = false;
    private int categoryId = 0;
    
    /**
     * Shows the back-to-top button only when the first visible row is past position 0; for
     * example, firstVisibleItem 3 makes it visible and 0 hides it.
     */
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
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
    
    /**
     * Replaced with the server's suggest list on every successful load.
     */
    private List<CategaryItemV5> suggestList = new ArrayList<CategaryItemV5>();
    /**
     * Backing list that the adapter reads directly, so any change to it must be followed by
     * notifyDataSetChanged.
     */
    private List<CategarySecondItemV5> items = new ArrayList<CategarySecondItemV5>();
    
    private void loadData() {
    	CateContentParams params = new CateContentParams();
    	params.setF_id(categoryId);

    	WeimaiHttpResponseHandler handler = new WeimaiHttpResponseHandler() {

			@Override
			public void onFinish() {
				// Stops the pull-to-refresh indicator once the request finishes.
				refreshListView.onRefreshComplete();
			}

			@Override
			public void onFailure(int responseCode, BaseApiResult apiResult) {
				handleFailure(responseCode, (CommonApiResult<CateContentListV5>) apiResult);
			}

			@Override
			public void onSuccess(BaseApiResult apiResult) {
				handleSuccess((CommonApiResult<CateContentListV5>) apiResult);
			}

			public void handleFailure(int responseCode, CommonApiResult<CateContentListV5> apiResult) {
				// A failed load empties the list so that groups from an earlier load are not left
				// on screen.
				items.clear();
				adapter.notifyDataSetChanged();
			}

			public void handleSuccess(CommonApiResult<CateContentListV5> apiResult) {
				// A missing result or missing data leaves the current list as it is.
				if(apiResult == null || apiResult.getData() == null)
				{
					return;
				}
				// Cleared before rebuilding so that repeated loads do not stack duplicate groups.
				items.clear();
				suggestList = apiResult.getData().getSuggestlist();
				if(suggestList != null && suggestList.size() > 0){
					// Suggested categories are shown as an extra group at the top
					CategarySecondItemV5 secondItem = new CategarySecondItemV5();
					secondItem.setText("为你推荐");
					// The synthetic group gets id -1, while groups from the level list keep the
					// ids they arrive with.
					secondItem.setId(-1);
					List<CategaryThirdItemV5> thirdItems = new ArrayList<CategaryThirdItemV5>();
					// Each suggestion is copied into a third-level item, carrying over its text,
					// icon and id.
					for(int i=0; i<suggestList.size(); i++){
						CategaryThirdItemV5 thirdItem = new CategaryThirdItemV5();
						CategaryItemV5 suggest = suggestList.get(i);
						thirdItem.setText(suggest.getText());
						thirdItem.setIcon(suggest.getIcon());
						thirdItem.setId(suggest.getId());
						thirdItems.add(thirdItem);
					}
					secondItem.setChildren(thirdItems);
					items.add(secondItem);
				}
				// Level groups are appended after the recommended group. For example, 3
				// suggestions and 4 levels give 5 rows, and row 0 holds the 3 suggestions.
				if(apiResult.getData().getLevellist() != null && apiResult.getData().getLevellist().size() != 0){
					items.addAll(apiResult.getData().getLevellist());
				}
				
				adapter.notifyDataSetChanged();
				
			}

				
    	};
    	CateContentListV5Acc acc = new CateContentListV5Acc(params, handler);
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
        // Requires arguments that contain "intent_int_index"; if the key is absent, getInt yields
        // 0.
        categoryId = getArguments().getInt("intent_int_index");
        loadingDialog = new LoadingDialog(getActivity());
        initViews();
    }
    
    
    protected void initViews() 
    {
    	emptyImage = findView(R.id.emp_img);
        emptyText = findView(R.id.emp_text);
        emptyView = findView(R.id.comment_empty);
        backTop = findView(R.id.back_top);
        
    	refreshListView = findView(R.id.lst_feed);
    	// BOTH enables pull-down and pull-up, and both lead to loadData.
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
    	listView = refreshListView.getRefreshableView();
        refreshListView.setOnScrollListener(scrollListener);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            }
        });
        // The adapter must be attached before loadData runs, because the handler calls
        // notifyDataSetChanged on it.
        adapter = new CategoryAdapter();
        listView.setAdapter(adapter);
        loadData();

        backTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Jumps the inner ListView straight back to its first row.
                refreshListView.getRefreshableView().setSelection(0);
            }
        });
    }

    /**
     * Exposes items one row per group, using the position as the id.
     */
    private class CategoryAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
        	// Reuses the recycled row when one is given. The cast holds because this adapter only
        	// ever creates CategorySecondView rows.
        	CategorySecondView subView = (CategorySecondView) view;
            if (subView == null) {
            	subView = new CategorySecondView(getActivity());
            }
            // Passes the row position along with the group data.
            subView.setData(items.get(i), i);
            return subView;
        }
    }

}
