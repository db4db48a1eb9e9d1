/*
 * Shows the user's favourite products in a pull-to-refresh list split into two tabs. Pages are
 * fetched through FavListAcc and favourites are removed through FavDel. Load and cancel callbacks
 * fill the shared favItems list, the adapter reads it, and each change is followed by
 * notifyDataSetChanged. The isLoading flag allows one list request at a time; a response for a tab
 * that is no longer selected is dropped, and its finish callback reloads the current tab. Tapping
 * a row opens the product in a web activity, and a long press offers to cancel the favourite.
 */
package com.torvilor.weimai.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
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
import com.torvilor.weimai.widget.FavProductView;
import com.torvilor.weimai.widget.refresh.PullToRefreshListView;
import com.torvilor.weimai.widget.refresh.PullToRefreshBase;
import com.torvilor.weimai.widget.refresh.PullToRefreshBase.OnRefreshListener2;
import com.torvilor.weimai.widget.swipe.app.SwipeBackActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

@SuppressWarnings("deprecation")
public class FavProductActivity extends SwipeBackActivity implements OnItemClickListener, OnItemLongClickListener {
    private PullToRefreshListView refreshListView;
    private FavProductActivity.ProductAdapter adapter;

    /**
     * True while a list request is in flight; loadFavList returns early while it is set, and only
     * the handler's onFinish clears it.
     */
    private boolean isLoading;
    /**
     * Number of pages now held in favItems. A pull-up asks for currentPage + 1, and a full reload
     * leaves it at 1.
     */
    private int currentPage = 0;
    /**
     * Backing data for ProductAdapter: cleared on tab switch, replaced or extended by load
     * results, shrunk by successful cancels.
     */
    private List<FavListItem> favItems = new ArrayList<>();
    private Drawable searchIcon;
    private TextView titleRightButton;
    private View emptyView;
    /**
     * Search term sent with each load; null sends no keyword. It is assigned only in
     * onActivityResult.
     */
    private String keyword = null;

    private TextView invatorTab;
    private TextView partnerTab;
    private View invatorLine;
    private View partnerLine;

    private int initialTab = 1;
    /**
     * Selected tab, 1 or 2. It is sent as my_type and compared against each response's tab to
     * discard stale results.
     */
    private int myType = 1;

    /**
     * Held in a field so the dialog's own click listener can dismiss it.
     */
    private FavOprDialog dialog;


    /**
     * Maps each tab view's id to its tab index.
     */
    View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            switch (v.getId()) {
                case R.id.divider_invator:
                    switchTab(1);
                    break;
                case R.id.divider_parner:
                    switchTab(2);
                    break;
            }
        }
    };

    /**
     * Opens the main screen on its first tab; wired to the empty view's button.
     */
    private void openMainActivity() {
        Intent intent = new Intent(this, MainActivityV3.class);
        intent.putExtra("directTabIndex", 0);
        this.startActivity(intent);
    }

    /**
     * Clears the list at once so the old tab's rows disappear before the new page arrives. If a
     * load is already running, the loadFavList call here is ignored; that request's onFinish then
     * sees myType has changed and reloads for the new tab.
     */
    private void switchTab(final int tabIndex) {
        favItems.clear();
        adapter.notifyDataSetChanged();
        if (tabIndex == 1) {
            myType = 1;
            invatorLine.setVisibility(View.VISIBLE);
            partnerLine.setVisibility(View.GONE);
            invatorTab.setTextColor(Color.parseColor("#ef4d42"));
            partnerTab.setTextColor(Color.parseColor("#6f727b"));
            loadFavList(false, myType, keyword);
        } else {
            myType = 2;
            invatorLine.setVisibility(View.GONE);
            partnerLine.setVisibility(View.VISIBLE);
            invatorTab.setTextColor(Color.parseColor("#6f727b"));
            partnerTab.setTextColor(Color.parseColor("#ef4d42"));

            loadFavList(false, myType, keyword);
        }
        // Runs after the load has been started; a successful non-pull-up load also ends with
        // currentPage at 1.
        currentPage = 1;
    }


    /**
     * Builds a new confirmation dialog for each long press. Its button cancels the favourite and
     * then dismisses the dialog.
     */
    private void showCancelDialog(final FavListItem item) {
        dialog = new FavOprDialog(FavProductActivity.this, new OnClickListener() {

            @Override
            public void onClick(final View v) {

                cancelFavorite(item);
                dialog.dismiss();

            }
        });

        dialog.show();
    }

    /**
     * The myType parameter shadows the field and is captured by the handler, so each response
     * remembers which tab it was requested for.
     */
    private void loadFavList(final boolean isPullDown, final int myType, final String keywor) {
        if (isLoading) {
            return;
        }
        isLoading = true;

        FavListParams params = new FavListParams();
        params.setType(1);
        // Example: with two pages loaded, a pull-up requests page 3, while a pull-down or tab
        // switch requests page 1.
        params.setPage(isPullDown ? currentPage + 1 : 1);
        params.setMy_type(myType);
        // A null keyword leaves the parameter unset, so the server gets no search filter.
        if (keywor != null) {
            params.setKeyword(keywor);
        }

        WeimaiHttpResponseHandler handler = new WeimaiHttpResponseHandler() {
            @Override
            public void onSuccess(BaseApiResult result) {
                this.handleLoadSuccess((CommonApiResult<ListData<FavListItem>>) result);
            }

            public void handleLoadSuccess(CommonApiResult<ListData<FavListItem>> result) {
                if (result.getData() == null)
                    return;
                if (result.getData().getList() == null)
                    return;
                // The user switched tabs while this request ran, so these rows belong to the other
                // tab and are discarded.
                if (myType != FavProductActivity.this.myType)
                    return;
                // A full reload replaces the list, and a pull-up appends to it. Example: a
                // pull-down resets currentPage to 0 and the increment leaves it at 1; a pull-up
                // with 2 pages loaded ends at 3.
                if (!isPullDown) {
                    currentPage = 0;
                    favItems.clear();
                }
                currentPage++;
                favItems.addAll(result.getData().getList());
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int statusCode, BaseApiResult result) {
                this.handleLoadFailure(statusCode, (CommonApiResult<ListData<FavListItem>>) result);
            }

            public void handleLoadFailure(int statusCode, CommonApiResult<ListData<FavListItem>> result) {
                handleCommonFailure(getApplicationContext(), result.getCode(), result);
            }

            // Runs after success or failure, so the loading flag and the refresh indicator are
            // always reset.
            @Override
            public void onFinish() {
                super.onFinish();
                isLoading = false;
                // The empty view is attached only when nothing has been loaded.
                if (favItems == null || favItems.size() == 0) {
                    refreshListView.setEmptyView(emptyView);
                }
                refreshListView.onRefreshComplete();
                // Makes up for a tab switch that was ignored because this request was still
                // running.
                if (myType != FavProductActivity.this.myType) {
                    loadFavList(false, FavProductActivity.this.myType, keyword);
                }
            }
        };

        FavListAcc acc = new FavListAcc(params, handler);
        acc.access();
    }

    private void cancelFavorite(final FavListItem item) {
        FavAddParams params = new FavAddParams();
        params.setType(1);
        // A product id that is not a number is sent as 0.
        params.setData_id(NumberUtils.toInt(item.getProduct().getId(), 0));

        WeimaiHttpResponseHandler handler = new WeimaiHttpResponseHandler() {
            @Override
            public void onSuccess(BaseApiResult result) {
                this.handleCancelSuccess((FavResult) result);
            }

            public void handleCancelSuccess(FavResult result) {
                // Removes the row locally rather than reloading the list, so the page count is
                // left unchanged.
                favItems.remove(item);
                adapter.notifyDataSetChanged();
                ToastUtils.showToast(FavProductActivity.this, 0, "取消宝贝收藏成功");
            }

            @Override
            public void onFailure(int statusCode, BaseApiResult result) {
                this.handleCancelFailure(statusCode, (FavResult) result);
            }

            public void handleCancelFailure(int statusCode, FavResult result) {
                ToastUtils.showToast(FavProductActivity.this, 0,
                        "取消宝贝收藏失败");
            }

        };

        FavDel acc = new FavDel(params, handler);
        acc.access();
    }

    /**
     * Request code 11111 carries a search term under "key_word"; it replaces the keyword and
     * reloads the first page of the current tab.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 11111:
                keyword = data.getStringExtra("key_word");
                loadFavList(false, myType, keyword);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_fav_product);

        View v = findViewById(R.id.title_left_button);
        v.setVisibility(View.VISIBLE);
        v.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        setTitleText(getString(R.string.title_fav_product));

        // setCompoundDrawables draws with the drawable's existing bounds, so the bounds must be
        // set to the intrinsic size first or the icon won't show.
        searchIcon = getResources().getDrawable(R.drawable.ic_title_search);
        searchIcon.setBounds(0, 0, searchIcon.getIntrinsicWidth(), searchIcon.getIntrinsicHeight());
        titleRightButton = (TextView) this.findViewById(R.id.title_right_button);
        titleRightButton.setVisibility(View.VISIBLE);
        titleRightButton.setCompoundDrawables(null, null, searchIcon, null);
        //搜索按钮
        titleRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FavProductActivity.this, SearchActivity.class);
                // Opens the search screen in favourite-product mode, passing the current tab as
                // the favourite type.
                intent.putExtra("simple", 3);//收藏宝贝搜索
                intent.putExtra("sellbuyer", myType);//收藏类型
                FavProductActivity.this.startActivity(intent);
            }
        });

        invatorTab = (TextView) this.findViewById(R.id.divider_invator);
        partnerTab = (TextView) this.findViewById(R.id.divider_parner);

        invatorLine = this.findViewById(R.id.divider_invator_line);
        invatorLine.setVisibility(View.VISIBLE);
        partnerLine = this.findViewById(R.id.divider_parner_line);
        partnerLine.setVisibility(View.GONE);

        invatorTab.setOnClickListener(tabClickListener);
        partnerTab.setOnClickListener(tabClickListener);

        refreshListView = (PullToRefreshListView) findViewById(R.id.list_view);
        adapter = new ProductAdapter();
        refreshListView.setAdapter(adapter);
        // Inflated without a parent and given to the list only from the load's onFinish, once a
        // load has left the list empty.
        emptyView = LayoutInflater.from(this).inflate(R.layout.view_empty, null, false);
        ImageView emptyImg = (ImageView) emptyView.findViewById(R.id.empty_img);
        emptyImg.setImageResource(R.drawable.ic_product_search_empty);
        TextView emptyText = (TextView) emptyView.findViewById(R.id.empty_text);
        emptyText.setText("当前没有商品哦!");
        View emptyButton = emptyView.findViewById(R.id.empty_go);
        emptyButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                openMainActivity();
            }
        });
        emptyView.findViewById(R.id.empty_go).setVisibility(View.VISIBLE);

        // Pull-down reloads page one, and pull-up fetches the next page. Both go through the
        // isLoading guard.
        refreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Do work to refresh the list here.
                loadFavList(false, myType, keyword);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Do work to refresh the list here.
                loadFavList(true, myType, keyword);
            }
        });

        refreshListView.setOnItemClickListener(this);
        // The long-click listener goes on the inner ListView so a long press reaches
        // onItemLongClick.
        refreshListView.getRefreshableView().setOnItemLongClickListener(this);
        loadFavList(false, myType, keyword);// 首次加载数据
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
        // Uses id, not position. getItemId returns the adapter position, which is not shifted by
        // any header rows the list view counts in position.
        FavListItem item = favItems.get((int) id);
        // Group-buy items open only when they carry an item URL; otherwise the tap does nothing.
        if (item.getProduct() != null && item.getProduct().getIs_groupon().intValue() == 1) {
            if (StringUtils.isNotEmpty(item.getProduct().getItem_url())) {
                Intent intent = new Intent(this, GroupItemWebActivity.class);
                intent.putExtra("url", item.getProduct().getItem_url());
                startActivity(intent);
            }
        } else if (item.getProduct() != null) {
            String url;
            // Without an item URL, a page URL is built from the product id, the current user id,
            // and the product's mid as the token.
            if (StringUtils.isEmpty(item.getProduct().getItem_url()))
                url = String.format("http://shop.example/wap/index/newstock?id=%s&cuid=%s&token=%s", item.getProduct().getId(), UserPrefs.getUserId(), item.getProduct().getMid());
            else
                url = item.getProduct().getItem_url();
            Intent intent = new Intent(this, ItemWebActivity.class);
            intent.putExtra("url", url);
            startActivity(intent);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   int position, long id) {
        FavListItem item = favItems.get((int) id);
        showCancelDialog(item);
        // Returning true consumes the long press, so a normal item click is not also fired.
        return true;
    }

    /**
     * Reads favItems directly, so it shows whatever the load and cancel callbacks last left there.
     */
    private class ProductAdapter extends BaseAdapter {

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
            // Position doubles as the id so the click handlers can index favItems with it.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when one is passed in; every row is a FavProductView, so the
            // cast holds.
            FavProductView view = (FavProductView) convertView;
            if (view == null) {
                view = new FavProductView(FavProductActivity.this);
            }
            FavListItem item = favItems.get(position);
            // Stamps the current tab onto the item before binding, so the row renders for
            // whichever tab is selected.
            item.setMyType(myType);
            view.setData(item);
            return view;
        }
    }

}
