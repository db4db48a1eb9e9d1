/*
 * Shows the products inside or outside one category in two tabs with counts, and lets item views
 * move products between the two sets. The category id and name come from intent extras. Tab clicks
 * and pulls set the page and call loadProducts, whose callback clears the list on a tab switch or
 * a page-1 reload, appends the page and advances page. Item callbacks remove the row and adjust
 * both counts locally. When opened with CATE_FROM 1, finishing returns the in-category count and
 * the caller's position.
 */
package com.torvilor.weimai.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torvilor.weimai.R;
import com.torvilor.weimai.dto.ListDataDTO;
import com.torvilor.weimai.dto.v4.ProductInfoLittle;
import com.torvilor.weimai.net.acc.ProductListWithCateAcc;
import com.torvilor.weimai.net.http.WeimaiHttpResponseHandler;
import com.torvilor.weimai.net.requestparams.ProductListWithCateParams;
import com.torvilor.weimai.net.result.CommonApiResult;
import com.torvilor.weimai.widget.CateActionListener;
import com.torvilor.weimai.widget.CateProductItemView;
import com.torvilor.weimai.widget.refresh.PullToRefreshBase;
import com.torvilor.weimai.widget.refresh.PullToRefreshListView;
import com.torvilor.weimai.widget.swipe.app.SwipeBackActivity;

import java.util.ArrayList;
import java.util.List;

public class EditCategoryActivity extends SwipeBackActivity {
    private List<ProductInfoLittle> products = new ArrayList<ProductInfoLittle>();
    protected PullToRefreshListView listView;

    private ProductListAdapter adapter;

    /**
     * Next page to request; reset to 1 before a fresh load and incremented after each successful
     * response.
     */
    private int page = 1;
    /**
     * Tab-label counts; they are taken from the server only on tab-1 responses and otherwise
     * change only through item actions.
     */
    int productCount,otherCount;
    private int categoryId = -1;
    /**
     * listType is the tab whose rows products currently holds, and outType is the tab last
     * requested; they differ only between a tab click and its response.
     */
    private int listType = 1;//1为本类，2为非本类
    private int outType = 1;//1为本类， 2为非本类
    private String categoryName;

    private TextView cateNameView;
    private TextView selfTab;
    private TextView otherTab;
    private LinearLayout emptyView;

    /**
     * When 1, finish() returns a result to the caller; -1 when the extra is absent.
     */
    private int fromSource = 0;
    private int position = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_edit_category);

        categoryName = getIntent().getStringExtra("CATE_NAME");
        categoryId = getIntent().getIntExtra("CATE_ID", -1);
        fromSource = getIntent().getIntExtra("CATE_FROM", -1);
        position = getIntent().getIntExtra("CATE_POS", -1);

        ((TextView)findViewById(R.id.title)).setText(getString(R.string.title_edit_cate));
        findViewById(R.id.title_left_button).setOnClickListener(tabClickListener);

        cateNameView = (TextView)findViewById(R.id.cate_name);
        selfTab = (TextView)findViewById(R.id.cate_self);
        otherTab = (TextView)findViewById(R.id.cate_other);
        emptyView = (LinearLayout) findViewById(R.id.comment_empty);

        listView = (PullToRefreshListView) findViewById(R.id.lst_feed);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down restarts at page 1; pull-up keeps the current page so the next page is
                // appended.
                page = 1;
                loadProducts(outType);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadProducts(outType);
            }
        });
        listView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {

            }
        });

        ListView actualListView = listView.getRefreshableView();

        adapter = new ProductListAdapter();
        actualListView.setAdapter(adapter);
        cateNameView.setText(categoryName);
        selfTab.setText("本类商品(0)");
        otherTab.setText("非本类商品(0)");
        selfTab.setOnClickListener(tabClickListener);
        otherTab.setOnClickListener(tabClickListener);

        loadProducts(outType);
    }

    View.OnClickListener tabClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.title_left_button:
                    goBack(v);
                    break;
                case R.id.cate_self:
                    // The list is not cleared here; old rows stay visible until the response
                    // arrives and the callback sees the changed type.
                    outType=1;
                    page= 1;
                    selfTab.setTextColor(Color.parseColor("#db2013"));
                    otherTab.setTextColor(Color.parseColor("#6f727b"));
                    loadProducts(outType);
                    break;
                case R.id.cate_other:
                    outType=2;
                    page = 1;
                    selfTab.setTextColor(Color.parseColor("#6f727b"));
                    otherTab.setTextColor(Color.parseColor("#db2013"));
                    loadProducts(outType);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The request is built from the fields outType and page, while the callback compares the
     * captured type with listType to decide whether to clear.
     */
    private void loadProducts(final int type) {
        ProductListWithCateParams params = new ProductListWithCateParams();
        params.setGroupid(categoryId);
        params.setPage(page);
        params.setIs_out(outType);

        WeimaiHttpResponseHandler<CommonApiResult<ListDataDTO<ProductInfoLittle>>> callback = new WeimaiHttpResponseHandler<CommonApiResult<ListDataDTO<ProductInfoLittle>>>() {

            @Override
            public void onFailure(int failType, CommonApiResult<ListDataDTO<ProductInfoLittle>> data) {

            }

            @Override
            public void onSuccess(CommonApiResult<ListDataDTO<ProductInfoLittle>> data) {
                if (data.getData() != null && data.getData().getList() != null) {
                    // Example: after three pages of tab 1, a click on tab 2 sets page to 1; the
                    // response clears the list, sets listType to 2 and appends, and page then
                    // becomes 2.
                    if (listType != type) {
                        //type切换的时候清空list
                        products.clear();
                        page = 1;
                        listType = type;
                    } else if (page == 1) {
                        //重新加载第一页时清空list
                        products.clear();
                    }
                    products.addAll(data.getData().getList());
                    // Tab-2 responses leave both counts unchanged, so the labels keep the last
                    // tab-1 values.
                    if(type == 1) {
                        productCount = data.getData().getCount();
                        otherCount = data.getData().getOther_count();
                    }
                    selfTab.setText("本类商品(" + productCount + ")");
                    otherTab.setText("非本类商品(" + otherCount + ")");
                    adapter.notifyDataSetChanged();
                    page++;
                }
            }

            @Override
            public void onFinish() {
                listView.onRefreshComplete();
                // Runs when the request completes, so the empty view matches the list whether or
                // not rows were added.
                if(products.size() == 0){
                    setEmptyVisible(true);
                } else {
                    setEmptyVisible(false);
                }
            }

        };
        new ProductListWithCateAcc(params, callback).access();
    }

    private void setEmptyVisible(boolean empty){
        if(empty){
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    private class ProductListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return products.size();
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
            CateProductItemView itemView = (CateProductItemView) convertView;
            if (itemView == null) {
                itemView = new CateProductItemView(EditCategoryActivity.this);
            }
            // The tag carries the category id to the item view, and listType tells it which tab it
            // is drawn in.
            itemView.setTag(categoryId);
            itemView.setData(products.get(position), listType, position, productActionListener);
            return itemView;
        }
    }

    private CateActionListener productActionListener = new CateActionListener() {
        @Override
        public void onRemove(Object model) {
            // The model must be an Integer row position, because it is cast and handed to onMove.
            onMove((Integer) model);
        }

        // A row selected into the category always moves one unit from the other-count to the
        // in-category count, whichever tab is showing.
        @Override
        public void onSelect(int pos) {
            products.remove(pos);
            productCount++;
            otherCount--;
            selfTab.setText("本类商品(" + productCount + ")");
            otherTab.setText("非本类商品(" + otherCount + ")");
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onMove(int pos) {
            products.remove(pos);
            // Counts change only when moving out of the in-category tab; on tab 2 only the row
            // disappears.
            if(listType == 1) {
                productCount--;
                otherCount++;
                selfTab.setText("本类商品(" + productCount + ")");
                otherTab.setText("非本类商品(" + otherCount + ")");
            }
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    public void finish() {
        // The result is set only for callers that passed CATE_FROM 1; it carries the current
        // in-category count and the position passed in as CATE_POS.
        if(fromSource == 1 ) {
            Intent backIntent = new Intent();
            backIntent.putExtra("count",productCount);
            backIntent.putExtra("pos",position);
            System.out.println("stric   ours" +
                    "" + productCount + "   pos" + position);
            setResult(RESULT_OK, backIntent);
        }
        super.finish();
    }

    public void goBack(View view) {
        finish();
    }

}
