/*
 * Shows a paginated, pull-to-refresh list of the shop's own products that match a keyword passed
 * in through the launching intent. onCreate reads the keyword, and initViews wires the views and
 * fires the first request. requestProducts sends the keyword and pageNumber through
 * ProductSearchAcc, and its handler adds the returned items to the shared products list, advances
 * pageNumber and notifies ProductAdapter. The adapter draws each row, and buildTitle puts icon
 * spans in front of the title. Results returned from the product management screen remove or
 * update the matching entry in place.
 */
package com.torvilor.weimai.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torvilor.weimai.R;
import com.torvilor.weimai.dto.ListDataDTO;
import com.torvilor.weimai.dto.v4.ProductInfoMiddle;
import com.torvilor.weimai.net.acc.ProductSearchAcc;
import com.torvilor.weimai.net.http.WeimaiHttpResponseHandler;
import com.torvilor.weimai.net.requestparams.ProductSearchParams;
import com.torvilor.weimai.net.result.BaseApiResult;
import com.torvilor.weimai.net.result.CommonApiResult;
import com.torvilor.weimai.ui.BaseActivity;
import com.torvilor.weimai.util.AppUtils;
import com.torvilor.weimai.util.ImageOptions;
import com.torvilor.weimai.util.PriceFormatter;
import com.torvilor.weimai.widget.refresh.PullToRefreshBase;
import com.torvilor.weimai.widget.refresh.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索结果
 */
public class SearchResultFromShopFgActivity extends BaseActivity {

    /**
     * 顶、荐、下架
     */
    private Drawable topIcon;
    private Drawable recommendIcon;
    private Drawable offlineIcon;
    private EditText searchEdit;
    private String searchKeyword;
    private LinearLayout emptyLayout;
    private TextView emptyText;
    private TextView emptyAddButton;
    private TextView emptyAddProxyButton;
    private ImageView emptyImage;
    private ImageView backTopButton;
    protected PullToRefreshListView listView;
    private ProductAdapter adapter;


    /**
     * Each icon takes two leading spaces, and its ImageSpan covers only the first of them, so the
     * second space is a gap before the next icon or the title. With both flags set, tag_count is 2
     * and the prefix is four spaces. The recommend span covers 2..3, then tag_count drops to 1 and
     * the top span covers 0..1, so the top icon is drawn first. With only one flag set, that icon
     * covers 0..1.
     */
    private SpannableString buildTitle(ProductInfoMiddle product) {
        String title = product.getItemName();
        ImageSpan topSpan = null;
        int tag_count = 0;
        if (product.getIs_top() == 1) {
            topSpan = new ImageSpan(topIcon, ImageSpan.ALIGN_BASELINE);
            tag_count++;
        }
        ImageSpan recSpan = null;
        if (product.getIs_recommend() == 1) {
            recSpan = new ImageSpan(recommendIcon, ImageSpan.ALIGN_BASELINE);
            tag_count++;
        }
        SpannableString spannableString = null;
        if (tag_count == 0) {
            spannableString = new SpannableString(title);
        } else {
            String index = "";
            for (int i = 0; i < tag_count; i++) {
                index += "  ";
            }
            spannableString = new SpannableString(index + title);
            if (product.getIs_recommend() == 1) {
                // The recommend span is placed first, at the rightmost slot, and tag_count is
                // decremented so the top icon, if present, gets the slot before it.
                spannableString.setSpan(recSpan, 2 * tag_count - 2, 2 * tag_count - 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                tag_count--;
            }
            if (product.getIs_top() == 1) {
                spannableString.setSpan(topSpan, 2 * tag_count - 2, 2 * tag_count - 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }
        }
        return spannableString;
    }

    /**
     * ImageSpan draws a drawable at its bounds, so each icon is sized to its intrinsic dimensions
     * here; without that it would render with empty bounds.
     */
    private void loadIcons() {
        topIcon = this.getResources().getDrawable(R.drawable.ic_shop_ding);
        topIcon.setBounds(0, 0, topIcon.getIntrinsicWidth(), topIcon.getIntrinsicHeight());
        recommendIcon = this.getResources().getDrawable(R.drawable.ic_shop_recomm);
        recommendIcon.setBounds(0, 0, recommendIcon.getIntrinsicWidth(), recommendIcon.getIntrinsicHeight());
        offlineIcon = this.getResources().getDrawable(R.drawable.ic_shop_offline);
        offlineIcon.setBounds(0, 0, offlineIcon.getIntrinsicWidth(), offlineIcon.getIntrinsicHeight());
    }

    /**
     * Swaps the list for the empty-state layout and also shows the button that opens
     * MarkectActivityV4.
     */
    public void showEmptyView() {
        listView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
        emptyAddProxyButton.setVisibility(View.VISIBLE);
        emptyText.setText("您还没有此类商品哦！");
        emptyImage.setImageResource(R.drawable.ic_product_search_empty);
    }

    /**
     * Shared by the request handler, ProductAdapter and onActivityResult, so adapter indices and
     * this list must always refer to the same items.
     */
    private List<ProductInfoMiddle> products = new ArrayList<>();
    /**
     * The next page to request. It starts at 1, is reset to 1 by pull-down and advances after each
     * page that arrives with a list.
     */
    private int pageNumber = 1;

    public void refresh() {
        requestProducts();

    }

    public void requestProducts() {
        ProductSearchParams params = new ProductSearchParams();
        params.setItemname(searchKeyword);
        params.setPage(pageNumber);
        WeimaiHttpResponseHandler requestListener = new WeimaiHttpResponseHandler() {
            // Belongs to a single request's handler. It keeps onFinish from showing the empty view
            // when that request failed, so the failure toast is not hidden behind "no products".
            private boolean failed;

            public void handleFailure(int statusCode, CommonApiResult<ListDataDTO<ProductInfoMiddle>> result) {
                failed = true;
                Toast.makeText(SearchResultFromShopFgActivity.this, "加载失败，请下拉重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, BaseApiResult result) {
                handleFailure(statusCode, (CommonApiResult) result);
            }

            // Always stops the refresh spinner. The empty view appears only when the list is still
            // empty and this request did not fail.
            @Override
            public void onFinish() {
                listView.onRefreshComplete();
                if (products.size() == 0 && !failed) {
                    showEmptyView();
                }
            }

            // When data or its list is null, nothing changes and pageNumber stays the same, so the
            // next pull requests that page again. An empty list still advances the page.
            public void handleSuccess(CommonApiResult<ListDataDTO<ProductInfoMiddle>> result) {
                if (result.getData() != null) {
                    if (result.getData().getList() != null) {
                        // Page 1 means a new search or a pull-down, so the old rows are cleared
                        // first. Without this, a pull-down would append a second copy of the
                        // results.
                        if (pageNumber == 1) {
                            products.clear();
                        }
                        products.addAll(result.getData().getList());
                        adapter.notifyDataSetChanged();
                        pageNumber++;
                    }
                }

            }

            @Override
            public void onSuccess(BaseApiResult result) {
                handleSuccess((CommonApiResult) result);
            }
        };
        ProductSearchAcc acc = new ProductSearchAcc(params, requestListener);
        acc.access();
    }

    protected void initViews() {
        loadIcons();
        searchEdit = (EditText) findViewById(R.id.search_content);
        emptyImage = (ImageView) findViewById(R.id.emp_img);
        emptyText = (TextView) findViewById(R.id.emp_text);
        emptyAddButton = (TextView) findViewById(R.id.emp_add);
        emptyAddButton.setText("添加自营商品");
        emptyAddProxyButton = (TextView) findViewById(R.id.emp_add_proxy);
        backTopButton = (ImageView) findViewById(R.id.back_top);
        listView = (PullToRefreshListView) findViewById(R.id.lst_feed);
        // BOTH turns on pull-down, which restarts at page 1, and pull-up, which loads the next
        // page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnScrollListener(scrollListener);
        emptyLayout = (LinearLayout) findViewById(R.id.comment_empty);
        searchEdit.setText(searchKeyword);
        emptyAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SearchResultFromShopFgActivity.this, ItemActivityV2.class));
            }
        });

        emptyAddProxyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SearchResultFromShopFgActivity.this, MarkectActivityV4.class));
            }
        });
        emptyText.setText("您还没有此类商品哦！");
        emptyAddButton.setVisibility(View.VISIBLE);
        findViewById(R.id.marcket_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

                // The page is reset before refreshing so that handleSuccess clears the list and
                // replaces it.
                pageNumber = 1;
                refresh();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up keeps the current pageNumber, which already points past the last page
                // loaded.
                refresh();
            }
        });
        adapter = new ProductAdapter(this);
        listView.setAdapter(this.adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // One is subtracted from the clicked position to reach the index in products, so
                // the code expects exactly one row before the first product in the list view. The
                // request code 10211 is matched in onActivityResult.
                ProductInfoMiddle p = products.get(position - 1);
                Intent intent = new Intent(SearchResultFromShopFgActivity.this, ShopManageActivity.class);
                intent.putExtra("product", p);
                startActivityForResult(intent, 10211);
            }
        });
        // The first load starts only after the adapter exists, because the success handler calls
        // adapter.notifyDataSetChanged.
        refresh();
        backTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listView.getRefreshableView().setSelection(0);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results from the ShopManageActivity launch above are handled. An extra with no
        // product is ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == 10211) {
            ProductInfoMiddle product = (ProductInfoMiddle) data.getSerializableExtra("product");
            if (product == null) {
                return;
            }
            int size = products.size();
            for (int i = 0; i < size; i++) {
                // Items are matched by itemId. At most one entry is changed, because every
                // matching path ends in break.
                if (product.getItemId() == products.get(i).getItemId()) {
                    if (product.getIsDel() == 1) { //删除
                        // The loop breaks right after removal, because size was captured earlier
                        // and later indices have shifted.
                        products.remove(i);
                        adapter.notifyDataSetChanged();
                        break;
                    }
                    // Only the shelf status is copied from the returned product. Other edited
                    // fields in the local row stay as they were.
                    if (product.getIs_shelf() != products.get(i).getIs_shelf()) { //改变了状态
                        products.get(i).setIs_shelf(product.getIs_shelf());
                        adapter.notifyDataSetChanged();
                    }
                    break;
                }
            }

        }
    }

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            // The back-to-top button appears as soon as the first visible row is not the top one.
            if (firstVisibleItem > 0) {
                backTopButton.setVisibility(View.VISIBLE);
            } else {
                backTopButton.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Renders the outer products list directly, so getCount follows that list after every
     * notifyDataSetChanged.
     */
    class ProductAdapter extends BaseAdapter {

        private Context context;

        public ProductAdapter(Context context) {
            this.context = context;
        }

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
            ProductInfoMiddle p = products.get(position);
            ProductViewHolder holder = null;
            // New rows are inflated and their child views are cached in a holder stored as the
            // view tag. Recycled rows reuse that holder, so findViewById runs only once per
            // inflated row.
            if (convertView == null) {
                holder = new ProductViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.view_item_info4, parent, false);
                holder.itemImage = (ImageView) convertView.findViewById(R.id.item_img);
                holder.titleText = (TextView) convertView.findViewById(R.id.item_title);
                holder.priceText = (TextView) convertView.findViewById(R.id.item_price);
                holder.profitText = (TextView) convertView.findViewById(R.id.item_profit);
                holder.profitLayout = convertView.findViewById(R.id.ll_profit);
                holder.editView = convertView.findViewById(R.id.item_edit);
                holder.agentIcon = (ImageView) convertView.findViewById(R.id.item_agent);
                holder.salesText = (TextView) convertView.findViewById(R.id.sales_num);
                holder.stockText = (TextView) convertView.findViewById(R.id.store_num);
                holder.favoriteText = (TextView) convertView.findViewById(R.id.sales_fav);
                holder.dateText = (TextView) convertView.findViewById(R.id.date);
                convertView.setTag(holder);
            } else {
                holder = (ProductViewHolder) convertView.getTag();
            }
            holder.titleText.setText(buildTitle(p));
            holder.salesText.setText("销量 " + p.getSales());
            holder.stockText.setText("库存 " + p.getStock());
            holder.favoriteText.setText("收藏 " + p.getFavorite());
            // Type 1 shows the price and the self-run icon and hides the profit row. Type 2 also
            // shows the profit from getPprice and the agent icon. Any other type leaves the price,
            // profit and icon as a previous bind of this recycled row set them.
            switch (p.getType()) {
                case 1:
                    holder.priceText.setText(PriceFormatter.yuanPrice(p.getPrice()));
                    holder.profitLayout.setVisibility(View.GONE);
                    holder.agentIcon.setImageResource(R.drawable.ic_shop_self);
                    break;
                case 2:
                    holder.priceText.setText(PriceFormatter.yuanPrice(p.getPrice()));
                    holder.profitLayout.setVisibility(View.VISIBLE);
                    holder.profitText.setText("￥" + AppUtils.formatPrice(p.getPprice()));
                    holder.agentIcon.setImageResource(R.drawable.ic_agent);
                    break;
            }
            ImageLoader.getInstance().displayImage(p.getImg(), holder.itemImage, ImageOptions.getProductOptions());
            return convertView;
        }

        /**
         * Holds the child views of one row layout, attached to the row through setTag.
         */
        class ProductViewHolder {
            ImageView itemImage;
            TextView titleText;
            TextView priceText;
            TextView profitText;
            View profitLayout;
            View editView;
            ImageView agentIcon;
            TextView salesText;
            TextView stockText;
            TextView favoriteText;
            TextView dateText;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_marcket_search_result);
        // The keyword has to be read before initViews, which puts it into the search box and sends
        // the first request with it.
        searchKeyword = getIntent().getStringExtra("search_content");

        initViews();

    }


}
