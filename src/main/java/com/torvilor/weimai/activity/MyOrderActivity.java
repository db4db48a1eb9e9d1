/*
 * Lists the buyer's orders in a pull-to-refresh list filtered by five status tabs, with a flag
 * that slides under the selected tab. Tab clicks, pulls, onResume and a search result all go
 * through loadOrders. It requests a page for the current orderStatus and keyword and, on success,
 * either appends that page or replaces both the orders and the cancel reasons from the response.
 * Order rows report actions to itemListener, which removes a row or opens the bottom dialog that
 * showCancelReasonPicker builds once in onCreate. That dialog's wheel lists cancelReasons and
 * hands the chosen KeyValue to the ObjectCallback the row supplied.
 */
package com.torvilor.weimai.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torvilor.weimai.R;
import com.torvilor.weimai.dto.v4.KeyValue;
import com.torvilor.weimai.dto.v4.ListData;
import com.torvilor.weimai.dto.v4.Order;
import com.torvilor.weimai.net.acc.BuyerOrderListAcc;
import com.torvilor.weimai.net.http.WeimaiHttpResponseHandler;
import com.torvilor.weimai.net.requestparams.BuyerOrderListParams;
import com.torvilor.weimai.net.result.BaseApiResult;
import com.torvilor.weimai.net.result.CommonApiResult;
import com.torvilor.weimai.widget.CateActionListener;
import com.torvilor.weimai.widget.ObjectCallback;
import com.torvilor.weimai.widget.OrderItemView;
import com.torvilor.weimai.widget.refresh.PullToRefreshBase;
import com.torvilor.weimai.widget.refresh.PullToRefreshListView;
import com.torvilor.weimai.widget.swipe.app.SwipeBackActivity;
import com.torvilor.weimai.widget.wheel.OnWheelScrollListener;
import com.torvilor.weimai.widget.wheel.WheelView;
import com.torvilor.weimai.widget.wheel.adapters.AbstractWheelAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MyOrderActivity extends SwipeBackActivity implements View.OnClickListener {

    private static class Params {
        /**
         * Intent extra key under which callers pass the starting status filter.
         */
        public static final String STATUS = "order_status";
    }

    /**
     * 订单列表Adapter
     */
    private class OrderAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return orders.size();
        }

        @Override
        public Object getItem(int position) {
            return orders.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            OrderItemView orderView = (OrderItemView) convertView;
            if (orderView == null) {
                orderView = new OrderItemView(MyOrderActivity.this);
            }
            // Rows are recycled through convertView, and each bind receives the position so row
            // callbacks such as onMove can name the row by its index.
            orderView.bind(orders.get(position), position, itemListener);
            return orderView;
        }
    }

    private PullToRefreshListView listView;
    private OrderAdapter orderAdapter;
    private TextView tabAll, tabToPay, tabToSend, tabToReceive, tabToComment;
    private View selectedFlag;
    private boolean loading;
    /**
     * Number of the last page loaded successfully; load-more asks for the one after it.
     */
    private int currentPage = 1;
    private List<Order> orders = new ArrayList<Order>();
    /**
     * -1 shows all orders; any other value is an ordinal of Order.OrderStatus and is sent as the
     * status filter.
     */
    private int orderStatus = -1;
    private TextView searchButton;
    private Drawable searchIcon;
    private Dialog reasonDialog;
    /**
     * Callback of the row that last asked for cancellation; it receives the reason picked in the
     * dialog.
     */
    private ObjectCallback reasonCallback;
    /**
     * Rebuilt from the response map on first-page loads, and read live by the wheel in the cancel
     * dialog.
     */
    private List<KeyValue> cancelReasons = new ArrayList<KeyValue>();
    /**
     * Null means no keyword filter is sent.
     */
    private String keyword = null;

    /**
     * The five tabs split the screen width equally, so tab i (counting from 0) is centred at
     * width/10*(2i+1), and subtracting half the flag width centres the flag under it. With width
     * 1080 and flag 40, ToPay (i=1) gives 1080/10*3-20 = 304. The division truncates before the
     * multiply, so a width of 1085 also gives 108*3. As a side effect, the matching tab is
     * coloured red and the others grey. A status that matches no tab returns 0 and leaves the
     * colours unchanged.
     */
    private int computeFlagOffset(int orderStatus) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int offset = 0;
        int flagWidth = getResources().getDimensionPixelSize(R.dimen.my_order_sel_flag_width);
        if (orderStatus == -1) {
            tabAll.setTextColor(Color.parseColor("#db2013"));
            tabToPay.setTextColor(Color.parseColor("#6f727b"));
            tabToSend.setTextColor(Color.parseColor("#6f727b"));
            tabToReceive.setTextColor(Color.parseColor("#6f727b"));
            tabToComment.setTextColor(Color.parseColor("#6f727b"));
            offset = dm.widthPixels / 10 - flagWidth / 2;
        }
        if (orderStatus == Order.OrderStatus.ToPay.ordinal()) {
            tabAll.setTextColor(Color.parseColor("#6f727b"));
            tabToPay.setTextColor(Color.parseColor("#db2013"));
            tabToSend.setTextColor(Color.parseColor("#6f727b"));
            tabToReceive.setTextColor(Color.parseColor("#6f727b"));
            tabToComment.setTextColor(Color.parseColor("#6f727b"));
            offset = dm.widthPixels / 10 * 3 - flagWidth / 2;
        }
        if (orderStatus == Order.OrderStatus.Paid.ordinal()) {
            tabAll.setTextColor(Color.parseColor("#6f727b"));
            tabToPay.setTextColor(Color.parseColor("#6f727b"));
            tabToSend.setTextColor(Color.parseColor("#db2013"));
            tabToReceive.setTextColor(Color.parseColor("#6f727b"));
            tabToComment.setTextColor(Color.parseColor("#6f727b"));
            offset = dm.widthPixels / 10 * 5 - flagWidth / 2;
        }
        if (orderStatus == Order.OrderStatus.Delivered.ordinal()) {
            tabAll.setTextColor(Color.parseColor("#6f727b"));
            tabToPay.setTextColor(Color.parseColor("#6f727b"));
            tabToSend.setTextColor(Color.parseColor("#6f727b"));
            tabToReceive.setTextColor(Color.parseColor("#db2013"));
            tabToComment.setTextColor(Color.parseColor("#6f727b"));
            offset = dm.widthPixels / 10 * 7 - flagWidth / 2;
        }
        if (orderStatus == Order.OrderStatus.Success.ordinal()) {
            tabAll.setTextColor(Color.parseColor("#6f727b"));
            tabToPay.setTextColor(Color.parseColor("#6f727b"));
            tabToSend.setTextColor(Color.parseColor("#6f727b"));
            tabToReceive.setTextColor(Color.parseColor("#6f727b"));
            tabToComment.setTextColor(Color.parseColor("#db2013"));
            offset = dm.widthPixels / 10 * 9 - flagWidth / 2;
        }
        return offset;
    }

    private void animateFlag(int from, int to, int duration) {
        // Offsets are x positions relative to the flag's laid-out place. fillAfter keeps the flag
        // at the end offset once the animation stops, and clearing first drops any animation still
        // running.
        TranslateAnimation selFlagAnim = new TranslateAnimation(from, to, 0, 0);
        selFlagAnim.setInterpolator(this, android.R.anim.decelerate_interpolator);
        selFlagAnim.setFillAfter(true);
        selFlagAnim.setDuration(duration);
        selectedFlag.clearAnimation();
        selectedFlag.startAnimation(selFlagAnim);
    }

    private void moveFlagToTab(int prevStatus, int currentStatus, boolean animated) {
        // The order matters: computeFlagOffset recolours the tabs, so computing the current status
        // last leaves its tab highlighted. A duration of 0 snaps the flag into place with no
        // visible motion.
        int from = computeFlagOffset(prevStatus);
        int to = computeFlagOffset(currentStatus);
        animateFlag(from, to, animated ? 200 : 0);
    }

    private void loadOrders(final boolean loadMore, String keyword) {
        // While loading is true, the method returns early but still ends the refresh indicator, so
        // a pull gesture does not keep spinning.
        if (loading) {
            listView.onRefreshComplete();
            return;
        }
        BuyerOrderListParams params = new BuyerOrderListParams();
        params.setStatus(orderStatus);
        if (loadMore) {
            // The next page number is only requested here; currentPage itself advances in
            // onSuccessResult, so a failed page is requested again on the next pull.
            params.setPage(currentPage + 1);
        } else {
            params.setPage(1);
        }

        if (keyword != null) {
            params.setKeyword(keyword);
        }

        WeimaiHttpResponseHandler handler = new WeimaiHttpResponseHandler() {
            public void onFailureResult(int i, CommonApiResult<ListData<Order>> listDqataCommonApiResult) {
                handleCommonFailure(getApplicationContext(), i, listDqataCommonApiResult);
            }

            // Load-more increments the page and appends. A first-page load resets to page 1,
            // clears the orders and, when a cancel_reason map is present, rebuilds cancelReasons
            // from its entries in the map's iteration order.
            public void onSuccessResult(CommonApiResult<ListData<Order>> listDataCommonApiResult) {
                if (loadMore) {
                    currentPage++;
                } else {
                    currentPage = 1;
                    orders.clear();
                    if (listDataCommonApiResult.getData() == null) {
                        return;
                    }
                    Map<String, String> map = listDataCommonApiResult.getData().getCancel_reason();
                    if (map != null) {
                        cancelReasons.clear();
                        Set<Map.Entry<String, String>> entries = map.entrySet();
                        for (Map.Entry<String, String> me : entries) {
                            String skey = me.getKey();
                            String svalue = me.getValue();
                            KeyValue kv = new KeyValue();
                            kv.setKey(skey);
                            kv.setValue(svalue);
                            cancelReasons.add(kv);
                        }
                    }
                }
                if (listDataCommonApiResult != null && listDataCommonApiResult.getData() != null) {
                    // The page's items are added to the shared list and the adapter is told to
                    // redraw.
                    orders.addAll(listDataCommonApiResult.getData().getList());
                    orderAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int i, BaseApiResult result) {
                onFailureResult(i, (CommonApiResult<ListData<Order>>) result);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // The pull-to-refresh indicator is closed once the request finishes.
                listView.onRefreshComplete();
            }

            @Override
            public void onSuccess(BaseApiResult result) {
                onSuccessResult((CommonApiResult<ListData<Order>>) result);
            }
        };
        new BuyerOrderListAcc(params, handler).access();
    }

    /**
     * Receives actions from order rows. onMove drops a row by index, and onRemove opens the
     * cancel-reason dialog.
     */
    private CateActionListener itemListener = new CateActionListener() {
        @Override
        public void onSelect(int objIndex) {

        }

        @Override
        public void onMove(int objIndex) {
            // Indexes outside the current list are ignored.
            if (objIndex > -1 && objIndex < orders.size()) {
                orders.remove(objIndex);
                orderAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onRemove(Object obj) {
            // An argument that is not an ObjectCallback keeps the previous callback, and the
            // dialog is shown in either case.
            if(obj instanceof  ObjectCallback) {
                reasonCallback = (ObjectCallback)obj;
            }
            reasonDialog.show();
        }
    };

    /**
     * Builds the bottom dialog without showing it. The wheel's adapter reads cancelReasons live,
     * so reasons loaded later appear the next time the wheel draws.
     */
    public void showCancelReasonPicker() {

        reasonDialog = new Dialog(MyOrderActivity.this, R.style.DefaultDialogTheme);
        reasonDialog.setContentView(R.layout.dialog_wheel_picker);
        reasonDialog.getWindow().setWindowAnimations(R.style.MenuAnimation);
        reasonDialog.getWindow().setGravity(Gravity.BOTTOM);
        reasonDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        final WheelView wheelView = (WheelView)reasonDialog.findViewById(R.id.wheel_name);
        wheelView.setShadowColor(Color.WHITE, 0xffffff, 0xffffff);
        wheelView.setWheelBackground(R.color.white);
        wheelView.setWheelForeground(R.drawable.wheel_fg);
        wheelView.setVisibleItems(5);
        //设置数据
        wheelView.setViewAdapter(new CancelReasonAdapter(this, 2));
        wheelView.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                // The adapter is replaced when scrolling stops only to move the dark-text
                // highlight to the item now at the centre.
                wheelView.setViewAdapter(new CancelReasonAdapter(MyOrderActivity.this, wheel.getCurrentItem()));
            }
        });

        reasonDialog.findViewById(R.id.dialog_wheel_picker_right_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(reasonCallback != null) {
                    // The right button passes the KeyValue at the wheel's current position to the
                    // stored callback, then closes the dialog.
                    reasonCallback.onResult(cancelReasons.get(wheelView.getCurrentItem()));
                }
                reasonDialog.dismiss();
            }
        });

        wheelView.setCurrentItem(2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 11111:
                // Request code 11111 stores the "key_word" extra as the keyword filter and reloads
                // page 1. The keyword stays in effect for later tab changes and pulls.
                keyword = data.getStringExtra("key_word");
                loadOrders(false, keyword);
                break;
        }

    }

    @Override
    public void onClick(View v) {
        // previousStatus lets the flag animate from the old tab. Clicking the tab already
        // selected, or any other view, leaves orderStatus unchanged and triggers no reload.
        int previousStatus = orderStatus;
        switch (v.getId()) {
            case R.id.tv_order_all:
                orderStatus = -1;
                break;
            case R.id.tv_order_to_pay:
                orderStatus = Order.OrderStatus.ToPay.ordinal();
                break;
            case R.id.tv_order_to_send:
                orderStatus = Order.OrderStatus.Paid.ordinal();
                break;
            case R.id.tv_order_to_receive:
                orderStatus = Order.OrderStatus.Delivered.ordinal();
                break;
            case R.id.tv_order_to_comment:
                orderStatus = Order.OrderStatus.Success.ordinal();
                break;
            default:
                break;
        }
        if (orderStatus != previousStatus) {
            moveFlagToTab(previousStatus, orderStatus, true);
            // A new tab restarts from page 1 and keeps the current keyword.
            loadOrders(false, keyword);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The starting status comes from the caller (default -1, all orders) and is read before
        // the views, so the first flag placement uses it.
        orderStatus = getIntent().getIntExtra(Params.STATUS, -1);
        setContentView(R.layout.act_my_order);
        setTitleText(getString(R.string.my_order));
        showBackButton();
        searchIcon = getResources().getDrawable(R.drawable.ic_title_search);
        // Bounds must be set because setCompoundDrawables draws the icon at its bounds.
        searchIcon.setBounds(0, 0, searchIcon.getIntrinsicWidth(), searchIcon.getIntrinsicHeight());
        searchButton = (TextView) findViewById(R.id.title_right_button);
        searchButton.setVisibility(View.VISIBLE);
        searchButton.setCompoundDrawables(null, null, searchIcon, null);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MyOrderActivity.this, SearchActivity.class);
                intent.putExtra("simple", 2);

                startActivity(intent);
            }
        });
        listView = (PullToRefreshListView) findViewById(R.id.list_view);
        orderAdapter = new OrderAdapter();
        listView.setAdapter(orderAdapter);
        // Pulling down reloads page 1 and pulling up appends the next page, both with the current
        // keyword.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
                loadOrders(false, keyword);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
                loadOrders(true, keyword);
            }
        });
        View emptyView = LayoutInflater.from(this).inflate(R.layout.view_empty, null, false);
        ((ImageView) emptyView.findViewById(R.id.empty_img)).setImageResource(R.drawable.ic_product_search_empty);
        ((TextView) emptyView.findViewById(R.id.empty_text)).setText("还没有订单哦~");
        listView.setEmptyView(emptyView);

        tabAll = (TextView) findViewById(R.id.tv_order_all);
        tabAll.setOnClickListener(this);
        tabToPay = (TextView) findViewById(R.id.tv_order_to_pay);
        tabToPay.setOnClickListener(this);
        tabToSend = (TextView) findViewById(R.id.tv_order_to_send);
        tabToSend.setOnClickListener(this);
        tabToReceive = (TextView) findViewById(R.id.tv_order_to_receive);
        tabToReceive.setOnClickListener(this);
        tabToComment = (TextView) findViewById(R.id.tv_order_to_comment);
        tabToComment.setOnClickListener(this);
        selectedFlag = findViewById(R.id.selected_flag);
        // Passing the same status for both ends places the flag and colours the tab at once, with
        // no motion.
        moveFlagToTab(orderStatus, orderStatus, false);

        // The dialog is built here so itemListener.onRemove can show it later without rebuilding
        // it.
        showCancelReasonPicker();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the first page on every return to the foreground, including the first start, so
        // the initial list comes from here.
        loadOrders(false, keyword);
    }

    /**
     * Wheel adapter whose labels are the values in cancelReasons; the item at selectedIndex is
     * drawn in black and all others in grey.
     */
    class CancelReasonAdapter extends AbstractWheelAdapter {
        private int selectedIndex;

        protected CancelReasonAdapter(Context context, int selectedIndex) {
            super(context, R.layout.view_wheel, 0);
            setItemTextResource(R.id.wheel_val);
            this.selectedIndex = selectedIndex;
        }

        @Override
        public int getItemsCount() {
            // Counted live, so the wheel is empty until a first-page load supplies reasons.
            return cancelReasons.size();
        }

        @Override
        public View getItemView(int index, View cachedView, ViewGroup parent) {
            View view = super.getItemView(index, cachedView, parent);
            TextView label = (TextView) view.findViewById(R.id.wheel_val);
            label.setTextColor(getResources().getColor(R.color.tab_gray));
            if (selectedIndex == index) {
                label.setTextColor(getResources().getColor(R.color.text_color_black));
            }

            return view;
        }

        @Override
        protected CharSequence getItemText(int index) {
            return cancelReasons.get(index).getValue();
        }
    }
}
