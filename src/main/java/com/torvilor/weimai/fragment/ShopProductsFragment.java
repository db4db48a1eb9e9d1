/*
 * Shows the signed-in seller's shop as a pull-to-refresh product list with a shop header, sort and
 * filter bars, and shortcuts to shop tools. onViewCreated wires the views, starts the shop-info
 * and user requests, and finally stores the default query of on-shelf items ordered by "etime" in
 * listParams. loadData and the refresh gestures then page products into the shared products list
 * through loadProducts. Sort and filter popups report back through filterListener, which rewrites
 * listParams and restarts from page 1. pageNo is the shared paging cursor, and the list swaps
 * between a product adapter and a one-row empty adapter depending on whether any rows are loaded.
 */
package com.torvilor.weimai.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvilor.weimai.R;
import com.torvilor.weimai.activity.MainActivityV3;
import com.torvilor.weimai.activity.NoticeActivity;
import com.torvilor.weimai.activity.ProductBatchManageActivity;
import com.torvilor.weimai.activity.ProductCategoryActivity;
import com.torvilor.weimai.activity.SearchActivity;
import com.torvilor.weimai.activity.ShopManageActivity;
import com.torvilor.weimai.activity.ShopPreviewActivity;
import com.torvilor.weimai.activity.ShopQRCodeActivity;
import com.torvilor.weimai.activity.ShopSetActivity;
import com.torvilor.weimai.activity.SuccessActivityV2;
import com.torvilor.weimai.app.MessageHandler;
import com.torvilor.weimai.dialog.AddItemDialog;
import com.torvilor.weimai.dialog2.FilterPopupWindow;
import com.torvilor.weimai.dialog2.SortPopupWindow;
import com.torvilor.weimai.dto.ListDataDTO;
import com.torvilor.weimai.dto.ShopDTO;
import com.torvilor.weimai.dto.ThirdPartDTO;
import com.torvilor.weimai.dto.UserDTO;
import com.torvilor.weimai.dto.v4.ProductInfoMiddle;
import com.torvilor.weimai.util.AppUtils;
import com.torvilor.weimai.util.Constants;
import com.torvilor.weimai.util.DensityUtil;
import com.torvilor.weimai.util.ImageOptions;
import com.torvilor.weimai.util.PriceFormatter;
import com.torvilor.weimai.util.UserPrefs;
import com.torvilor.weimai.net.acc.ProductListMiddleAcc;
import com.torvilor.weimai.net.http.WeimaiHttpResponseHandler;
import com.torvilor.weimai.net.requestparams.ProductMiddleListParams;
import com.torvilor.weimai.net.result.BaseApiResult;
import com.torvilor.weimai.net.result.CommonApiResult;
import com.torvilor.weimai.service.IncomeService;
import com.torvilor.weimai.service.ShopService;
import com.torvilor.weimai.ui.BaseListFragment;
import com.torvilor.weimai.widget.CircleImageView;
import com.torvilor.weimai.widget.LoadingDialog;
import com.torvilor.weimai.widget.OrderOperationListener;
import com.torvilor.weimai.widget.badge.BadgeView;
import com.torvilor.weimai.widget.refresh.PullToRefreshBase;
import com.torvilor.weimai.widget.refresh.PullToRefreshBase.Mode;
import com.torvilor.weimai.widget.refresh.PullToRefreshBase.OnRefreshListener2;
import com.torvilor.weimai.widget.refresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Most view fields here are assigned in onViewCreated, and the popups, network callbacks and
 * adapters all read and write the same fields, so the setup order in onViewCreated matters.
 */
@SuppressLint("InflateParams") public class ShopProductsFragment extends BaseListFragment {
    private ImageView shopBgView, backTopView;
    private TextView msgView;
    private Drawable noticeIcon, notifyIcon, topIcon, recommendIcon, offlineIcon, sortUpRedIcon, sortDownRedIcon, sortUpBlackIcon, sortDownBlackIcon;
    private Dialog storyDialog;
    private ProductAdapter productAdapter;
    private EmptyTailAdapter emptyTailAdapter;
    /**
     * The adapter currently set on the list, either productAdapter or emptyTailAdapter; onFinish
     * compares against it so setAdapter is only called when the choice actually changes.
     */
    private BaseAdapter shownAdapter;
    private ShopDTO shopInfo;
    private BadgeView badgeView;
    private WindowManager.LayoutParams windowParams;
    private SortPopupWindow popupWindow;
    private FilterPopupWindow filterPopup;
    /**
     * The query object sent with every page request after setup. It is null until the end of
     * onViewCreated; a load with null params falls back to defaults built inside loadProducts,
     * which match the defaults set here later.
     */
    private ProductMiddleListParams listParams;
    private UserDTO currentUser;
    private View headerView;
    private View emptyView;
    private LoadingDialog loadingDialog;
    private View sortLayer, floatSortLayer;
    private View shopSetView;
    private ImageView verifyIcon;
    private AddItemDialog addDialog;
    private TextView salesSortView, stockSortView, floatSalesSortView, floatStockSortView, filterView, floatFilterView;
    private CircleImageView shopAvatar;
    private TextView shopNameView;
    /**
     * Rows shown by ProductAdapter, filled page by page in loadProducts. They are cleared only
     * when a page-1 response succeeds, so the older rows stay on screen while a new query is in
     * flight or after it fails.
     */
    protected List<ProductInfoMiddle> products = new ArrayList<>();
    private boolean firstLoad = true;
    private ShopInfoHandler shopInfoHandler = new ShopInfoHandler();
    /**
     * Extra distance in pixels below the title layout's top at which the in-list sort bar counts
     * as covered; onViewCreated replaces the initial 60 with 30dp converted for the screen
     * density.
     */
    int scrollOffset = 60;
    public static String SORT_SALES = "sales", SORT_STOCK = "stock";
    private RelativeLayout defaultLayout;
    /**
     * Page number for the next request. Every new query sets it back to 1 before loading, and
     * handleSuccess advances it by one after each page that carries a list, so a pull-up asks for
     * the following page.
     */
    private int pageNo = 1;
    private ImageView weixinBindIcon,weiboBindIcon,qqBindIcon;
    /**
     * Shared callback for both popups: onResult comes from the filter popup, onSelect from the
     * sort popup, and onConfirm only restores the idle arrow icons on all six bar views.
     */
    private OrderOperationListener filterListener = new OrderOperationListener() {
        @Override
        public void onResult(String type, int categoryIndex, String promotionIndex) {
            // A matching promotion label sets exactly one of the two flags to 1; the other stays
            // null, and reloadWithFilters then clears it in listParams.
            Integer recommend = null, top = null;
            if (StringUtils.isNotEmpty(promotionIndex)) {
                if (promotionIndex.equals("店长推荐")) {
                    recommend = 1;
                } else if (promotionIndex.equals("置顶商品")) {
                    top = 1;
                }
            }
            // Any non-empty type other than the agent-product label maps to 1 and the agent label
            // maps to 2; an empty type leaves param null, which clears the type condition. These
            // are the same two type codes ProductAdapter renders.
            Integer param = null;
            if (StringUtils.isNotEmpty(type)) {
                if (type.equals("代理商品")) {
                    param = 2;
                } else {
                    param = 1;
                }
            }
            // -1 means no category: categoryIndex 3 sends group id 3, while -1 sends null and
            // drops the category condition from the query.
            Integer groupid = categoryIndex == -1 ? null : categoryIndex;
            pageNo = 1;
            // reloadWithFilters overwrites type, recommend, top and group wholesale but keeps the
            // current sort order and shelf status, because those two arguments are null here.
            reloadWithFilters(param, null, recommend, top, groupid, null);
            filterView.setCompoundDrawables(null, null, sortDownBlackIcon, null);
            floatFilterView.setCompoundDrawables(null, null, sortDownBlackIcon, null);
            filterPopup.dismiss();
        }

        @Override
        public void onSelect(String info) {
            System.out.println("info   " + info);
            // Matches the chosen label against string resources. The first two entries set shelf
            // status 1 or 2 and retitle the left sort button; the remaining ones set the sort key
            // sent as order and retitle the right button. Each branch updates the in-list and
            // floating copies so both bars show the same label.
            if (info.equals(getResources().getString(R.string.filter_onsale))) {
                pageNo = 1;
                // applyFilters only overwrites non-null fields, so category, promotion and type
                // chosen earlier in the filter popup stay in force.
                applyFilters(null, null, null, null, null, 1);
                salesSortView.setText(getResources().getString(R.string.filter_onsale));
                floatSalesSortView.setText(getResources().getString(R.string.filter_onsale));
            } else if (info.equals(getResources().getString(R.string.filter_offline))) {
                pageNo = 1;
                applyFilters(null, null, null, null, null, 2);
                salesSortView.setText(getResources().getString(R.string.filter_offline));
                floatSalesSortView.setText(getResources().getString(R.string.filter_offline));
            } else if (info.equals(getResources().getString(R.string.filter_time))) {
                pageNo = 1;
                applyFilters(null, "etime", null, null, null, null);
                stockSortView.setText(getResources().getString(R.string.filter_time));
                floatStockSortView.setText(getResources().getString(R.string.filter_time));
            } else if (info.equals(getResources().getString(R.string.filter_sales))) {
                pageNo = 1;
                applyFilters(null, "sales", null, null, null, null);
                stockSortView.setText(getResources().getString(R.string.filter_sales));
                floatStockSortView.setText(getResources().getString(R.string.filter_sales));
            } else if (info.equals(getResources().getString(R.string.filter_pprice))) {
                pageNo = 1;
                applyFilters(null, "pprice", null, null, null, null);
                stockSortView.setText(getResources().getString(R.string.filter_pprice));
                floatStockSortView.setText(getResources().getString(R.string.filter_pprice));
            } else if (info.equals(getResources().getString(R.string.filter_price))) {
                pageNo = 1;
                applyFilters(null, "price", null, null, null, null);
                stockSortView.setText(getResources().getString(R.string.filter_price));
                floatStockSortView.setText(getResources().getString(R.string.filter_price));
            } else if (info.equals(getResources().getString(R.string.filter_fav))) {
                pageNo = 1;
                applyFilters(null, "favorite", null, null, null, null);
                stockSortView.setText(getResources().getString(R.string.filter_fav));
                floatStockSortView.setText(getResources().getString(R.string.filter_fav));
            } else if (info.equals(getResources().getString(R.string.filter_stock))) {
                pageNo = 1;
                applyFilters(null, "stock", null, null, null, null);
                stockSortView.setText(getResources().getString(R.string.filter_stock));
                floatStockSortView.setText(getResources().getString(R.string.filter_stock));
            }
            // Runs after any label, including one that matched no branch: all four sort arrows go
            // back to red-down and the sort popup is closed.
            salesSortView.setCompoundDrawables(null, null, sortDownRedIcon, null);
            floatSalesSortView.setCompoundDrawables(null, null, sortDownRedIcon, null);
            stockSortView.setCompoundDrawables(null, null, sortDownRedIcon, null);
            floatStockSortView.setCompoundDrawables(null, null, sortDownRedIcon, null);
            popupWindow.dismiss();
        }

        @Override
        public void onConfirm() {
            salesSortView.setCompoundDrawables(null, null, sortDownRedIcon, null);
            floatSalesSortView.setCompoundDrawables(null, null, sortDownRedIcon, null);
            stockSortView.setCompoundDrawables(null, null, sortDownRedIcon, null);
            floatStockSortView.setCompoundDrawables(null, null, sortDownRedIcon, null);
            filterView.setCompoundDrawables(null, null, sortDownBlackIcon, null);
            floatFilterView.setCompoundDrawables(null, null, sortDownBlackIcon, null);
        }
    };

    /**
     * Prefixes the product name with top and recommend badges drawn as ImageSpans. With both flags
     * set, count is 2 and the text starts with four spaces: the recommend span starts at index 2,
     * then count drops to 1 and the top span starts at index 0, so the top badge comes first. With
     * one flag, its span starts at index 0. Flag values other than 1 add nothing. topIcon and
     * recommendIcon must already be loaded by loadIcons.
     */
    private SpannableString buildTitle(ProductInfoMiddle product) {
        int count = 0;
        SpannableString sString;
        String name = product.getItemName();
        ImageSpan topIs = null, recommendIs = null;
        if (product.getIs_top() == 1) {
            topIs = new ImageSpan(topIcon, ImageSpan.ALIGN_BASELINE);
            count++;
        }
        if (product.getIs_recommend() == 1) {
            recommendIs = new ImageSpan(recommendIcon, ImageSpan.ALIGN_BASELINE);
            count++;
        }
        String blank = "";
        switch (count) {
            case 0:
                sString = new SpannableString(name);
                break;
            default:
                // two leading spaces per icon; each icon replaces the first of its pair
                for (int i = 0; i < count; i++)
                    blank += "  ";
                sString = new SpannableString(blank + name);
                if (product.getIs_recommend() == 1) {
                    sString.setSpan(recommendIs, count * 2 - 2, count * 2 - 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    count--;
                }
                if (product.getIs_top() == 1)
                    sString.setSpan(topIs, count * 2 - 2, count * 2 - 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                break;
        }
        return sString;
    }

    /**
     * sortType 0 is the left sort button, anything else the right one. A new popup is built on
     * each call with the button's current label, and the up arrow is shown on both copies of that
     * button until onSelect or onConfirm restores it.
     */
    @SuppressLint("NewApi") private void showSortPopup(int sortType, String sortText) {
        // Reset now so whichever query the popup triggers starts from page 1.
        pageNo = 1;

        if (sortType == 0) {
            popupWindow = new SortPopupWindow(getActivity(), windowParams, sortType, filterListener, sortText);
            salesSortView.setCompoundDrawables(null, null, sortUpRedIcon, null);
            floatSalesSortView.setCompoundDrawables(null, null, sortUpRedIcon, null);
        } else {
            popupWindow = new SortPopupWindow(getActivity(), windowParams, sortType, filterListener, sortText);
            stockSortView.setCompoundDrawables(null, null, sortUpRedIcon, null);
            floatStockSortView.setCompoundDrawables(null, null, sortUpRedIcon, null);
        }
        // Sets alpha 0.5 on the activity window attribute object that was also handed to the
        // popup.
        windowParams.alpha = 0.5f;
        // Drops below whichever sort bar is on screen: the in-list one while the floating copy is
        // gone, otherwise the floating one.
        if (floatSortLayer.getVisibility() == View.GONE)
            popupWindow.showAsDropDown(sortLayer);
        else
            popupWindow.showAsDropDown(floatSortLayer);
    }

    /**
     * Drawables given to setCompoundDrawables or ImageSpan need explicit bounds, so each is sized
     * to its intrinsic width and height. This must run before any sort arrow is swapped and before
     * product rows build their titles.
     */
    private void loadIcons() {
        sortUpRedIcon = getResources().getDrawable(R.drawable.ic_sort_red_up);
        sortUpRedIcon.setBounds(0, 0, sortUpRedIcon.getIntrinsicWidth(), sortUpRedIcon.getIntrinsicHeight());
        sortDownRedIcon = getResources().getDrawable(R.drawable.ic_sort_red_down);
        sortDownRedIcon.setBounds(0, 0, sortDownRedIcon.getIntrinsicWidth(), sortDownRedIcon.getIntrinsicHeight());
        sortUpBlackIcon = getResources().getDrawable(R.drawable.ic_sort_black_up);
        sortUpBlackIcon.setBounds(0, 0, sortUpBlackIcon.getIntrinsicWidth(), sortUpBlackIcon.getIntrinsicHeight());
        sortDownBlackIcon = getResources().getDrawable(R.drawable.ic_sort_black_down);
        sortDownBlackIcon.setBounds(0, 0, sortDownBlackIcon.getIntrinsicWidth(), sortDownBlackIcon.getIntrinsicHeight());

        topIcon = getResources().getDrawable(R.drawable.ic_shop_ding);
        topIcon.setBounds(0, 0, topIcon.getIntrinsicWidth(), topIcon.getIntrinsicHeight());
        recommendIcon = getResources().getDrawable(R.drawable.ic_shop_recomm);
        recommendIcon.setBounds(0, 0, recommendIcon.getIntrinsicWidth(), recommendIcon.getIntrinsicHeight());
        offlineIcon = getResources().getDrawable(R.drawable.ic_shop_offline);
        offlineIcon.setBounds(0, 0, offlineIcon.getIntrinsicWidth(), offlineIcon.getIntrinsicHeight());
    }

    /**
     * Builds a fresh filter popup with the current listParams and the shared listener, turns the
     * filter arrows on both bars to the up icon, and anchors it the same way as the sort popup.
     */
    private void showFilterPopup(String categoryName) {
        pageNo = 1;
        filterPopup = new FilterPopupWindow(getActivity(), windowParams, filterListener, listParams);
        filterView.setCompoundDrawables(null, null, sortUpBlackIcon, null);
        floatFilterView.setCompoundDrawables(null, null, sortUpBlackIcon, null);
        windowParams.alpha = 0.5f;
        if (floatSortLayer.getVisibility() == View.GONE)
            filterPopup.showAsDropDown(sortLayer);
        else
            filterPopup.showAsDropDown(floatSortLayer);
    }

    /**
     * Adds the shop header as a list header, which shifts every list position; onItemClick
     * subtracts the header count for that reason. verifyIcon and shopBgView come from this header,
     * so it must run before loadCurrentUser or bindShopInfo use them.
     */
    private void initHeader() {
        initAddDialog();
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.view_shop_products_header, null);
        listView.getRefreshableView().addHeaderView(headerView);
        verifyIcon = (ImageView) headerView.findViewById(R.id.shop_is_verify);
        shopBgView = (ImageView) headerView.findViewById(R.id.iv_shop_bg);
        headerView.findViewById(R.id.shop_add).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                addDialog.show();
            }
        });
        headerView.findViewById(R.id.shop_category).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ProductCategoryActivity.class));
            }
        });
        headerView.findViewById(R.id.shop_batmanager).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ProductBatchManageActivity.class);
                startActivity(intent);

            }
        });
    }

    /**
     * Must exist before the header's add button can be tapped, since that listener calls show on
     * it.
     */
    private void initAddDialog() {
        addDialog = new AddItemDialog(getActivity());
    }

    private void initPlaceholder() {

    }

    /**
     * Does nothing until shop info has arrived; the settings button is also disabled until
     * ShopInfoHandler enables it.
     */
    private void openShopSettings() {
        if (shopInfo != null) {
            Intent intent = new Intent(getActivity(), ShopSetActivity.class);
            intent.putExtra("dto", shopInfo);
            startActivity(intent);
        }
    }

    /**
     * Prepares a centered dialog that spans the full screen width and wraps its content height.
     */
    private void initStoryDialog() {
        storyDialog = new Dialog(getActivity(), R.style.DefaultDialogTheme);
        storyDialog.setContentView(R.layout.view_select_story);
        storyDialog.getWindow().setGravity(Gravity.CENTER);
        storyDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Asks IncomeService for the user record with the stored id and token. The handler reads the
     * UserDTO from message.obj and shows the header's verification badge only when the identity
     * field is non-empty. Errors are ignored, leaving the badge as the layout defines it.
     */
    private void loadCurrentUser() {
        IncomeService.getBankCard(new MessageHandler() {
            @Override
            public void onMessageReceived(Message message) {
                currentUser = (UserDTO) message.obj;
                if (!TextUtils.isEmpty(currentUser.getIdentity())) {
                    verifyIcon.setVisibility(View.VISIBLE);
                } else {
                    verifyIcon.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onMessageError(Message message) {

            }
        }, UserPrefs.getUserId(), UserPrefs.getUserToken());
    }

    /**
     * Receives the result of ShopService.getShopInfo. A non-null ShopDTO is kept in shopInfo,
     * unlocks the settings button and is rendered into the header; a null result or an error
     * leaves settings disabled, and the preview, share and QR buttons do nothing.
     */
    class ShopInfoHandler extends MessageHandler {

        @Override
        public void onMessageReceived(Message message) {
            shopInfo = (ShopDTO) message.obj;
            if (shopInfo != null) {
                shopSetView.setEnabled(true);
                bindShopInfo();
            }
        }

        @Override
        public void onMessageError(Message message) {
        }

    }

    /**
     * Requires shopInfo to be non-null, since its getters are called directly. Empty icon, name or
     * background values keep whatever the views already show. Each bound account of type weibo,
     * weixin or qq sets the matching small icon; other types are skipped, and nothing here
     * switches an icon back.
     */
    private void bindShopInfo() {
        if (!TextUtils.isEmpty(shopInfo.getIcon())) {
            imageLoader.displayImage(shopInfo.getIcon(), shopAvatar);
        }
        if(!TextUtils.isEmpty(shopInfo.getName())){
            shopNameView.setText(shopInfo.getName());
        }
        String background = shopInfo.getBackground();
        if (StringUtils.isNotEmpty(background)) {
            imageLoader.displayImage(background, shopBgView);
        }
        List<ThirdPartDTO> thirdParts = shopInfo.getThirdParts();
        String thirdPartType;
        if (null != thirdParts) {
            for (ThirdPartDTO thirdPart : thirdParts) {
                thirdPartType = thirdPart.getThirdPartType();
                if (thirdPartType.equals("weibo")) {
                    weiboBindIcon.setImageResource(R.drawable.ic_shop_edit_weibo_small);
                    continue;
                }
                if (thirdPartType.equals("weixin")) {
                    weixinBindIcon.setImageResource(R.drawable.ic_shop_edit_weixin_small);
                    continue;
                }
                if (thirdPartType.equals("qq")) {
                    qqBindIcon.setImageResource(R.drawable.ic_shop_edit_qq_small);
                }
            }
        }
    }

    /**
     * Sets the base class's imageOptions to show a default image while loading, for an empty
     * address and on failure, with memory and disk caching and EXIF orientation applied, then
     * inflates the fragment layout without attaching it.
     */
    @Override
    protected View createFrame(LayoutInflater inflater, ViewGroup parent) {
        imageOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_default_img)
                .showImageForEmptyUri(R.drawable.ic_default_img)
                .showImageOnFail(R.drawable.ic_default_img)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
        return inflater.inflate(R.layout.fragment_shop_products, parent, false);
    }


    @Override
    protected void loadData() {
        pageNo = 1;
        loadProducts(listParams);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Dispatches on an int extra keyed by the Constants.Marker class name; a missing extra
        // gives -1, which does nothing.
        int type = intent.getIntExtra(Constants.Marker.class.getName(), -1);
        switch (type) {
            case 10:
                // Case 10 bumps the notice count kept in MainActivityV3 and shows it on the badge
                // only while this fragment is visible, then falls through into the reload used by
                // cases 5 and 11.
                if (!isHidden()) {
                    MainActivityV3.noticeCounts += 1;
                    if (MainActivityV3.noticeCounts > 0) {
                        badgeView.setText(String.valueOf(MainActivityV3.noticeCounts));
                        badgeView.show();
                    }
                }
            case 5:
            case 11:
                loadData();
                break;
            case 3:
                // Case 3 takes a replacement ShopDTO from the intent and re-renders the header
                // without a network request.
                shopInfo = (ShopDTO) intent.getSerializableExtra("shop_info");
                bindShopInfo();
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the count stored in MainActivityV3 on every resume: the badge shows the number
        // when it is positive and is hidden otherwise.
        if (MainActivityV3.noticeCounts > 0) {
            badgeView.setText(String.valueOf(MainActivityV3.noticeCounts));
            badgeView.show();
        } else {
            badgeView.hide();
        }
    }

    /**
     * Renders products through a view holder kept in each row's tag, so recycled rows skip the
     * findViewById lookups.
     */
    class ProductAdapter extends BaseAdapter {
        private Context context;


        public ProductAdapter(Context context) {
            super();
            this.context = context;

        }

        @Override
        public int getCount() {
            return products.size();
        }

        @Override
        public Object getItem(int position) {
            // No item object is exposed; onItemClick reads products directly instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        class ProductViewHolder {
            ImageView imageView;
            TextView titleView, priceView, profitView;
            View profitLayout;
            View editView;
            ImageView agentIcon;
            TextView salesView, stockView, favView, dateView;
        }

        @Override
        public View getView(int position, View contentView, ViewGroup parent) {
            ProductViewHolder productHolder;
            ProductInfoMiddle product = products.get(position);
            if (contentView == null) {
                productHolder = new ProductViewHolder();
                contentView = LayoutInflater.from(context).inflate(R.layout.view_item_info4, parent, false);
                productHolder.imageView = (ImageView) contentView.findViewById(R.id.item_img);
                productHolder.titleView = (TextView) contentView.findViewById(R.id.item_title);
                productHolder.priceView = (TextView) contentView.findViewById(R.id.item_price);
                productHolder.profitView = (TextView) contentView.findViewById(R.id.item_profit);
                productHolder.profitLayout = contentView.findViewById(R.id.ll_profit);
                productHolder.editView = contentView.findViewById(R.id.item_edit);
                productHolder.agentIcon = (ImageView) contentView.findViewById(R.id.item_agent);
                productHolder.salesView = (TextView) contentView.findViewById(R.id.sales_num);
                productHolder.stockView = (TextView) contentView.findViewById(R.id.store_num);
                productHolder.favView = (TextView) contentView.findViewById(R.id.sales_fav);
                productHolder.dateView = (TextView) contentView.findViewById(R.id.date);
                contentView.setTag(productHolder);
            } else {
                productHolder = (ProductViewHolder) contentView.getTag();
            }
            productHolder.titleView.setText(buildTitle(product));
            // Sales, stock and favorite counts are shown behind fixed labels.
            productHolder.salesView.setText("销量 " + product.getSales());
            productHolder.stockView.setText("库存 " + product.getStock());
            productHolder.favView.setText("收藏 " + product.getFavorite());
            // Type 1 shows only the price with the self-run icon; type 2 also shows the profit row
            // built from pprice, together with the agent icon.
            switch (product.getType()) {
                case 1://自营商品
                    productHolder.priceView.setText(PriceFormatter.yuanPrice(product.getPrice()));
                    productHolder.profitLayout.setVisibility(View.GONE);
                    productHolder.agentIcon.setImageResource(R.drawable.ic_shop_self);
                    break;
                case 2://代理商品
                    productHolder.priceView.setText(PriceFormatter.yuanPrice(product.getPrice()));
                    productHolder.profitLayout.setVisibility(View.VISIBLE);
                    productHolder.profitView.setText("￥" + AppUtils.formatPrice(product.getPprice()));
                    productHolder.agentIcon.setImageResource(R.drawable.ic_agent);
                    break;
            }
            // Loaded through the ImageLoader singleton with the product image options, not with
            // the fragment's imageOptions.
            ImageLoader.getInstance().displayImage(product.getImg(), productHolder.imageView, ImageOptions.getProductOptions());
            return contentView;
        }

    }

    /**
     * Stands in for the product adapter whenever products is empty: it always reports one row and
     * inflates the empty-tail layout anew on each call without reusing views.
     */
    class EmptyTailAdapter extends BaseAdapter {
        private Context context;


        public EmptyTailAdapter(Context context) {
            super();
            this.context = context;

        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("ViewHolder") @Override
        public View getView(int position, View contentView, ViewGroup parent) {
            contentView = LayoutInflater.from(context).inflate(R.layout.view_shop_tail_empty, parent, false);
            return contentView;
        }
    }

    /**
     * Sends one page request. With null params it builds a throwaway default query of on-shelf
     * items ordered by etime; otherwise the given object is reused. Either way its page number is
     * overwritten from pageNo, so callers only manage pageNo.
     */
    public void loadProducts(ProductMiddleListParams params) {
        if (params == null) {
            params = new ProductMiddleListParams();
            params.setIs_shelf(1);
            params.setOrder("etime");
        }
        params.setPageno(pageNo);
        WeimaiHttpResponseHandler insideHandler = new WeimaiHttpResponseHandler() {

            @Override
            public void onSuccess(BaseApiResult result) {
                // The response is cast to a list result of ProductInfoMiddle before being handled.
                handleSuccess((CommonApiResult<ListDataDTO<ProductInfoMiddle>>) result);
            }

            @Override
            public void onFailure(int stateCode, BaseApiResult result) {
                handleFailure(stateCode, (CommonApiResult<ListDataDTO<ProductInfoMiddle>>) result);
            }

            @Override
            public void onFinish() {
                // Runs after success or failure: stops the refresh indicator and picks the
                // adapter. For example an empty first page switches to the one-row empty adapter,
                // and the next result with rows switches the product adapter back; the null check
                // skips all this when there is no list view.
                if (listView != null) {
                    listView.onRefreshComplete();
                    BaseAdapter nextAdapter = products.size() == 0 ? emptyTailAdapter : productAdapter;
                    if (nextAdapter != shownAdapter) {
                        shownAdapter = nextAdapter;
                        listView.setAdapter(nextAdapter);
                    }
                }

            }

            public void handleSuccess(CommonApiResult<ListDataDTO<ProductInfoMiddle>> result) {
                // Page 1 clears the rows first, even when the response then carries no data. A
                // response with a list appends it and advances pageNo; without a list pageNo
                // stays, so the next pull-up requests the same page again. Example: after page 1
                // succeeds pageNo is 2, and a pull-up appends page 2 and leaves pageNo at 3.
                if (pageNo == 1) {
                    products.clear();
                }
                if (result.getData() != null) {
                    if (result.getData().getList() != null) {
                        products.addAll(result.getData().getList());
                        productAdapter.notifyDataSetChanged();
                        pageNo++;
                    }
                }
            }

            // Nothing happens on failure: rows and pageNo keep their values, and onFinish still
            // stops the indicator.
            public void handleFailure(int stateCode, CommonApiResult<ListDataDTO<ProductInfoMiddle>> result) {
            }
        };

        new ProductListMiddleAcc(params, insideHandler).access();
    }

    /**
     * Overwrites type, recommend, top and group with the given values, so a null argument removes
     * that condition from the query; sort order and shelf status change only when non-null.
     * Creates listParams first if setup has not done so.
     */
    public void reloadWithFilters(Integer param, String sort, Integer recommend, Integer top, Integer groupId, Integer status) {
        if (listParams == null) {
            listParams = new ProductMiddleListParams();
        }
        listParams.setParam(param);
        if (sort != null) {
            listParams.setOrder(sort);
        }
        listParams.setIs_recommend(recommend);
        listParams.setIs_top(top);
        listParams.setGroupid(groupId);
        if (status != null) {
            listParams.setIs_shelf(status);
        }
        listParams.setPageno(pageNo);
        loadProducts(listParams);
    }

    @Override
    public void onQueryChanged(String keyword) {
    }

    /**
     * Merges rather than replaces: only non-null arguments overwrite listParams, so a sort choice
     * leaves category and promotion intact, and this method cannot clear a field. It does not
     * reset pageNo; the callers in onSelect set it first.
     */
    public void applyFilters(Integer param, String sort, Integer recommend, Integer top, Integer groupId, Integer status) {
        if (listParams == null) {
            listParams = new ProductMiddleListParams();
        }
        if (param != null) {
            listParams.setParam(param);
        }
        if (sort != null) {
            listParams.setOrder(sort);
        }
        if (recommend != null) {
            listParams.setIs_recommend(recommend);
        }
        if (top != null) {
            listParams.setIs_top(top);
        }
        if (groupId != null) {
            listParams.setGroupid(groupId);
        }
        if (status != null) {
            listParams.setIs_shelf(status);
        }

        loadProducts(listParams);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions count header views first. Example: with two headers, position 2 maps to
        // products[0], and positions 0 and 1 fail the range check and do nothing.
        int adjPos = position - listView.getRefreshableView().getHeaderViewsCount();
        if (adjPos < products.size() && adjPos >= 0) {
            ProductInfoMiddle pro = products.get(adjPos);
            Intent intent = new Intent(getActivity(), ShopManageActivity.class);
            intent.putExtra("product", pro);
            startActivity(intent);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The activity window's attribute object, passed to both popups when they are created.
        windowParams = getActivity().getWindow().getAttributes();
        // 30dp in pixels, for example 90 on a screen of density 3.
        scrollOffset = DensityUtil.dip2px(getActivity(), 30.0f);
        emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.view_shop_empty, null);
        defaultLayout = (RelativeLayout) view.findViewById(R.id.fg_shop_default);
        // Starts fully transparent; onScroll switches it to an opaque near-white background once
        // the floating sort bar appears.
        defaultLayout.setBackgroundColor(Color.parseColor("#00000000"));
        ((ImageView) emptyView.findViewById(R.id.empty_img)).setImageResource(R.drawable.ic_item_not_found);
        ((TextView) emptyView.findViewById(R.id.empty_text)).setText("暂无商品");
        backTopView = (ImageView) view.findViewById(R.id.back_top);
        msgView = (TextView) view.findViewById(R.id.shop_msg);
        noticeIcon = getResources().getDrawable(R.drawable.ic_title_notice);
        // Both title icons are sized from their minimum dimensions so onScroll can swap them on
        // msgView.
        noticeIcon.setBounds(0, 0, noticeIcon.getMinimumWidth(), noticeIcon.getMinimumHeight());
        notifyIcon = getResources().getDrawable(R.drawable.ic_notify_black);
        notifyIcon.setBounds(0, 0, notifyIcon.getMinimumWidth(), notifyIcon.getMinimumHeight());
        msgView.setCompoundDrawables(noticeIcon, null, null, null);
        msgView.setText("");
        msgView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), NoticeActivity.class));
            }
        });
        // The badge is attached to the notice view; onResume and onNewIntent set its number.
        badgeView = new BadgeView(getActivity(), msgView);
        badgeView.setBackgroundResource(R.drawable.ic_num_v2);
        badgeView.setBadgeMargin(0, 0);
        badgeView.setTextSize(10);
        badgeView.setGravity(Gravity.CENTER);
        badgeView.setBadgePosition(2);
        badgeView.setTextAppearance(getActivity(), android.R.attr.textAppearanceSmallInverse);
        view.findViewById(R.id.shop_search_default).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                intent.putExtra("from", 1);
                startActivity(intent);
            }
        });
        listView = (PullToRefreshListView) view.findViewById(R.id.list_view);
        // Both directions are enabled: pull down reloads page 1 and pull up fetches the page held
        // in pageNo.
        listView.setMode(Mode.BOTH);
        productAdapter = new ProductAdapter(getActivity());
        emptyTailAdapter = new EmptyTailAdapter(getActivity());
        // The product adapter is shown first; onFinish may later replace it with the empty
        // adapter.
        listView.setAdapter(productAdapter);
        shownAdapter = productAdapter;
        listView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageNo = 1;
                listView.getLoadingLayoutProxy().setLastUpdatedLabel("搜索和过滤商品");
                loadProducts(listParams);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                listView.getLoadingLayoutProxy().setLastUpdatedLabel("搜索和过滤商品");
                // No reset here: continues from the page handleSuccess last advanced to.
                loadProducts(listParams);
            }
        });
        initHeader();
        initPlaceholder();
        loadIcons();
        sortLayer = (LinearLayout) view.findViewById(R.id.sort_layer);
        floatSortLayer = (LinearLayout) view.findViewById(R.id.float_sort_layer);
        listView.getRefreshableView().setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // pin the floating sort bar once the in-list one scrolls under the title bar
                int[] location = new int[2];
                int[] linearLocation = new int[2];
                sortLayer.getLocationInWindow(location);
                defaultLayout.getLocationInWindow(linearLocation);
                // The threshold is the title layout's window top plus scrollOffset. Example: title
                // top 50 and offset 90 give 140; a sort bar at y 300 hides the floating copy and
                // restores the transparent title, while y 100 shows the floating copy, the
                // near-white title and the dark notify icon. At y 0 or below, or exactly 140,
                // neither branch runs and the previous state stays.
                linearLocation[1] = linearLocation[1] + scrollOffset;
                if (location[1] > linearLocation[1]) {
                    floatSortLayer.setVisibility(View.GONE);
                    defaultLayout.setBackgroundColor(Color.parseColor("#00000000"));
                    msgView.setCompoundDrawables(noticeIcon, null, null, null);
                }
                if (location[1] > 0 && location[1] < linearLocation[1]) {
                    floatSortLayer.setVisibility(View.VISIBLE);
                    defaultLayout.setBackgroundColor(Color.parseColor("#fffffffe"));
                    msgView.setCompoundDrawables(notifyIcon, null, null, null);
                }
                // The back-to-top button appears as soon as list position 0, a header row, is no
                // longer the first visible item.
                if (firstVisibleItem > 0) {
                    backTopView.setVisibility(View.VISIBLE);
                } else {
                    backTopView.setVisibility(View.GONE);
                }
            }
        });
        // The loading dialog cannot be dismissed by the back key or by touching outside it.
        loadingDialog = new LoadingDialog(getActivity(), 1, true);
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        filterView = (TextView) view.findViewById(R.id.sort_by_filter);
        filterView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showFilterPopup("");

            }
        });
        floatFilterView = (TextView) view.findViewById(R.id.float_sort_by_filter);
        floatFilterView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showFilterPopup("");
            }
        });
        shopSetView =  view.findViewById(R.id.shop_set);
        // Disabled until ShopInfoHandler receives a shop.
        shopSetView.setEnabled(false);
        shopSetView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openShopSettings();
            }
        });
        view.findViewById(R.id.shop_preview).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Preview and QR screens both receive the shop URL under "href" and the whole
                // ShopDTO under "shop".
                if (shopInfo != null) {
                    Intent intent = new Intent(getActivity(), ShopPreviewActivity.class);
                    intent.putExtra("href", shopInfo.getUrl());
                    intent.putExtra("shop", shopInfo);
                    startActivity(intent);
                }
            }
        });
        view.findViewById(R.id.shop_share).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the shop URL, name and icon to the share screen, using a fixed default
                // image address when the shop has no icon; source 5 is passed as given.
                if (shopInfo == null) {
                    return;
                }
                Intent inteintent = new Intent(getActivity(), SuccessActivityV2.class);
                inteintent.putExtra("shareUrl", shopInfo.getUrl());
                inteintent.putExtra("itemName", shopInfo.getName());
                inteintent.putExtra("itemImg", TextUtils.isEmpty(shopInfo.getIcon()) ? "http://static.mall.example/icon/ic_default_person.png" : shopInfo.getIcon());
                inteintent.putExtra("source", 5);
                startActivity(inteintent);
            }
        });


        view.findViewById(R.id.shop_erweima).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shopInfo != null) {
                    Intent intent = new Intent(getActivity(), ShopQRCodeActivity.class);
                    intent.putExtra("href", shopInfo.getUrl());
                    intent.putExtra("shop", shopInfo);
                    startActivity(intent);
                }
            }
        });
        salesSortView = (TextView) view.findViewById(R.id.sort_by_sales);
        salesSortView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showSortPopup(0, salesSortView.getText().toString());
            }
        });
        floatSalesSortView = (TextView) view.findViewById(R.id.float_sort_by_sales);
        floatSalesSortView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The floating copy passes the in-list button's label; onSelect writes the same
                // text to both copies, so either one gives the same result.
                showSortPopup(0, salesSortView.getText().toString());
            }
        });
        stockSortView = (TextView) view.findViewById(R.id.sort_by_stock);
        stockSortView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showSortPopup(1, stockSortView.getText().toString());
            }
        });
        floatStockSortView = (TextView) view.findViewById(R.id.float_sort_by_stock);
        floatStockSortView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showSortPopup(1, stockSortView.getText().toString());
            }
        });

        shopAvatar=(CircleImageView) view.findViewById(R.id.shop_person_img);
        shopNameView = (TextView) view.findViewById(R.id.shop_name);
        weixinBindIcon= (ImageView) view.findViewById(R.id.weixin_bind);
        weiboBindIcon= (ImageView) view.findViewById(R.id.weibo_bind);
        qqBindIcon= (ImageView) view.findViewById(R.id.qq_bind);

        backTopView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                listView.getRefreshableView().setSelection(0);
            }
        });
        initStoryDialog();
        // Both requests finish asynchronously; their handlers use shopSetView, the header views,
        // the avatar, name and bind icons, all of which are assigned above.
        ShopService.getShopInfo(shopInfoHandler, UserPrefs.getUserId(), UserPrefs.getUserToken());
        loadCurrentUser();
        // Default query: on-shelf items (is_shelf 1) ordered by etime, matching the fallback in
        // loadProducts. Later popup choices modify this same object.
        listParams = new ProductMiddleListParams();
        listParams.setOrder("etime");
        listParams.setIs_shelf(1);
    }

}
