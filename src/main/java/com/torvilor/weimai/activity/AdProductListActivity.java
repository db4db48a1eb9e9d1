/*
 * Shows one of four promoted product lists, chosen by the "list_type" intent extra, as a
 * pull-to-refresh list under a header image that depends on the type. Each list row holds two
 * products. onCreate reads the type, sets the title and header, attaches the adapter and starts
 * the first load. Pulling down reloads page 1 and pulling up fetches the next page. Results from
 * WholesaleProductsAcc go into the shared products list, which the adapter reads two at a time,
 * and currentPage records the last page that loaded.
 */
package com.torvilor.weimai.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.torvilor.weimai.R;
import com.torvilor.weimai.dto.v4.MarkectProductFeed;
import com.torvilor.weimai.net.acc.WholesaleProductsAcc;
import com.torvilor.weimai.net.http.WeimaiHttpResponseHandler;
import com.torvilor.weimai.net.requestparams.WholesaleProductsParams;
import com.torvilor.weimai.net.result.BaseApiResult;
import com.torvilor.weimai.net.result.ListDataResult;
import com.torvilor.weimai.widget.ProductListItemView;
import com.torvilor.weimai.widget.refresh.PullToRefreshBase;
import com.torvilor.weimai.widget.refresh.PullToRefreshListView;
import com.torvilor.weimai.widget.swipe.app.SwipeBackActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 展示的4种列表
 * 1. 爆款
 * 2. 每日推荐
 * 3. 高利润
 * 4. 畅销榜
 */
public class AdProductListActivity extends SwipeBackActivity {
    private PullToRefreshListView listView;
    private ProductAdapter adapter;
    /**
     * Filled by the network callback in loadProducts and read by the adapter two entries per row;
     * handleResult is the only place that changes it.
     */
    private List<MarkectProductFeed> products = new ArrayList<MarkectProductFeed>();

    /**
     * Set from the intent in onCreate and sent as the request type; a value outside 1 to 4 still
     * gets the first list's title and header image.
     */
    private int listType = 1;
    /**
     * Last page that loaded successfully; it only advances when a usable response arrives, so a
     * failed pull-up asks for the same page again.
     */
    private int currentPage = 1;

    /**
     * Types 2 to 4 map to their own strings; 1 and any unknown value keep the initial hot-item
     * title.
     */
    private void updateTitle() {
        int id = R.string.baokuan;
        switch (listType) {
            case 2:
                id = R.string.day_recommend;
                break;
            case 3:
                id = R.string.high_profit;
                break;
            case 4:
                id = R.string.changxiao;
                break;
            default:
        }
        setTitleText(getString(id));
    }

    private void loadProducts(final boolean loadMore) {
        WholesaleProductsParams params = new WholesaleProductsParams();
        params.setType(listType);
        // A refresh always restarts at page 1, while load-more asks for the page after the last
        // loaded one, e.g. currentPage 3 requests page 4.
        final int requestedPage = loadMore ? currentPage + 1 : 1;
        params.setPage(requestedPage);
        WeimaiHttpResponseHandler handler = new WeimaiHttpResponseHandler() {
            public void handleResult(ListDataResult<MarkectProductFeed> response) {
                // A null response or null list leaves both the items and currentPage unchanged.
                if (response != null && response.getList() != null) {
                    // The list is cleared only here, after a good response, so a failed refresh
                    // keeps the old items on screen.
                    if (!loadMore) {
                        products.clear();
                    }
                    // The page is committed only on success, which keeps currentPage in step with
                    // what the list actually holds.
                    currentPage = requestedPage;
                    products.addAll(response.getList());
                    adapter.notifyDataSetChanged();
                }
            }

            public void handleFailure(int code, ListDataResult<MarkectProductFeed> error) {
                handleCommonFailure(getApplicationContext(), code, error);
            }

            // The generic callbacks forward to the typed handlers by casting the result to
            // ListDataResult.
            @Override
            public void onFailure(int code, BaseApiResult result) {
                handleFailure(code, (ListDataResult) result);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Ends the pull-to-refresh animation once the request finishes.
                listView.onRefreshComplete();
            }

            @Override
            public void onSuccess(BaseApiResult result) {
                handleResult((ListDataResult) result);
            }
        };
        WholesaleProductsAcc acc = new WholesaleProductsAcc(params, handler);
        acc.access();
    }

    private void addHeaderImage() {
        int resId = R.drawable.ic_header_baokuan;
        switch (listType) {
            case 1:
                resId = R.drawable.ic_header_baokuan;
                break;
            case 2:
                resId = R.drawable.ic_header_recommend;
                break;
            case 3:
                resId = R.drawable.ic_header_high_profit;
                break;
            case 4:
                resId = R.drawable.ic_header_changxiao;
                break;
        }
        // Inflating against the inner ListView with attach set to false gives the image that
        // list's layout params without adding it to the list; addHeaderView then places it above
        // the rows.
        ImageView mImageView = (ImageView) getLayoutInflater().inflate(
                R.layout.view_ad_product_header, listView.getRefreshableView(), false);
        mImageView.setImageResource(resId);
        listView.getRefreshableView().addHeaderView(mImageView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listType = getIntent().getIntExtra("list_type", 1);
        setContentView(R.layout.act_ad_product_list);
        View mTitleLeft = findViewById(R.id.title_left_button);
        mTitleLeft.setVisibility(View.VISIBLE);
        mTitleLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        updateTitle();
        listView = (PullToRefreshListView) findViewById(R.id.list_view);
        // The header goes in before setAdapter, since ListView on older Android releases rejects
        // headers added after an adapter is set.
        addHeaderImage();
        listView.setAdapter(adapter = new ProductAdapter());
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
        // First load of page 1, the same path a pull-down takes.
        loadProducts(false);
    }

    private class ProductAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Two products per row, rounded up: 5 products give (5+1)/2 = 3 rows, and 4 products
            // give 2.
            return (products.size() + 1) / 2;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            View contentView = convertView;
            if (contentView == null) {
                // Rows are recycled, so both slots are rebound on every call, including resetting
                // the right slot's visibility.
                contentView = getLayoutInflater().inflate(R.layout.view_double_product_item, viewGroup, false);
            }
            ProductListItemView mLeft = (ProductListItemView) contentView.findViewById(R.id.v_left);
            ProductListItemView mRight = (ProductListItemView) contentView.findViewById(R.id.v_right);
            // Row p shows products 2p and 2p+1; the left product always exists because getCount
            // rounds up.
            mLeft.bind(products.get(position * 2));
            if (position * 2 + 1 < products.size()) {
                mRight.setVisibility(View.VISIBLE);
                mRight.bind(products.get(position * 2 + 1));
            } else {
                // With an odd count the last row has no right product (row 2 of 5 would need index
                // 5); INVISIBLE rather than GONE keeps that slot's space in the row layout.
                mRight.setVisibility(View.INVISIBLE);
            }
            return contentView;
        }
    }
}
