/*
 * Shows the paginated comments of one product passed in the launching intent, under a bottom
 * toolbar for contacting the seller, favoriting and buying. onCreate reads the ORDER_DETAIL and
 * ORDER_INFO extras; when only the order is present it fires independent requests for product
 * detail, the first comment page and, for group-buy products, the group status. Each callback
 * fills shared fields such as bdetail, sellerUid, grouponId and grouponStatus. The shared
 * clickListener routes each toolbar view to sharing, the seller's profile link, favoriting or a
 * ProductConfirmDialog.
 */
package com.torvilor.weimai.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torvilor.weimai.R;
import com.torvilor.weimai.dialog.ProductConfirmDialog;
import com.torvilor.weimai.dialog.ShareSelectDialog;
import com.torvilor.weimai.dto.v4.BdetailModel;
import com.torvilor.weimai.dto.v4.CommentDetail;
import com.torvilor.weimai.dto.v4.FavResult;
import com.torvilor.weimai.dto.v4.GrouponStatus;
import com.torvilor.weimai.dto.v4.Order;
import com.torvilor.weimai.dto.v4.OrderDetail;
import com.torvilor.weimai.ui.BaseActivity;
import com.torvilor.weimai.util.ToastUtils;
import com.torvilor.weimai.util.SchemeHandler;
import com.torvilor.weimai.util.AppUtils;
import com.torvilor.weimai.net.acc.BDetailAcc;
import com.torvilor.weimai.net.acc.CommentListAcc;
import com.torvilor.weimai.net.acc.FavAdd;
import com.torvilor.weimai.net.acc.TuanProductStatusAcc;
import com.torvilor.weimai.net.http.WeimaiHttpResponseHandler;
import com.torvilor.weimai.net.requestparams.BDetailParams;
import com.torvilor.weimai.net.requestparams.CommentListParams;
import com.torvilor.weimai.net.requestparams.FavAddParams;
import com.torvilor.weimai.net.requestparams.StatusQueryParams;
import com.torvilor.weimai.net.result.BaseApiResult;
import com.torvilor.weimai.net.result.CommonApiResult;
import com.torvilor.weimai.widget.CommentItemView;
import com.torvilor.weimai.widget.refresh.PullToRefreshListView;
import com.torvilor.weimai.widget.refresh.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

/**
 * 类功能简述: 评论列表页面
 */
public class CommentListActivity extends BaseActivity {
    /**
     * Only one of commToolbar and groupToolbar is made visible by refreshPriceBar, chosen by
     * order.getIsGroupon().
     */
    protected LinearLayout commToolbar;
    protected TextView customerButton;
    protected TextView favButton;
    protected TextView freeGetButton;
    protected LinearLayout groupToolbar;
    protected TextView groupCustomerButton;
    protected TextView groupFavButton;
    protected TextView commPriceText;
    protected TextView tuanPriceText;
    protected LinearLayout commPriceLayout;
    protected LinearLayout tuanPriceLayout;
    protected PullToRefreshListView listView;

    /**
     * Kept as a field so onActivityResult can hand SSO authorization results to this dialog's
     * share adapter.
     */
    public ShareSelectDialog shareDialog;
    private View emptyView;
    private OrderDetail orderDetail;
    private Order order;
    private Drawable favDrawable;
    private GrouponStatus grouponStatus;
    private BdetailModel bdetail;
    private CommentAdapter adapter;
    /**
     * Read directly by CommentAdapter on every call, so loadComments mutates it in place and then
     * notifies the adapter.
     */
    private List<CommentDetail> comments = new ArrayList<CommentDetail>();
    /**
     * Next page to request, starting at 1; pull-down resets it to 1 and each non-empty response
     * advances it by one.
     */
    private int page = 1;
    /**
     * Stays -1 until a response supplies it; loadGrouponStatus and loadBdetail both write it, so
     * whichever response arrives last wins.
     */
    private int sellerUid = -1;
    /**
     * Only loadGrouponStatus sets this, so it stays -1 for products that are not group-buy.
     */
    private int grouponId = -1;
    /**
     * Set after a successful favorite and never reset, so both favorite buttons stop sending
     * requests for the life of this activity.
     */
    boolean favorited = false;

    /**
     * Requests the group-buy status for a product. Only a response with data stores the status,
     * seller uid and group id and redraws the price bar; failures and empty data leave every field
     * as it was.
     */
    private void loadGrouponStatus(int pid) {
        if (pid == -1) {
            //没有指定商品ID
            return;
        }
        // 进行联网数据获取
        StatusQueryParams params = new StatusQueryParams();
        params.setPid(pid);
        WeimaiHttpResponseHandler<CommonApiResult<GrouponStatus>> handler = new WeimaiHttpResponseHandler<CommonApiResult<GrouponStatus>>() {
            @Override
            public void onFailure(int statuscode,
                                  CommonApiResult<GrouponStatus> result) {
            }

            @Override
            public void onSuccess(CommonApiResult<GrouponStatus> result) {
                if (result != null) {
                    if (result.getData() != null) {
                        grouponStatus = result.getData();
                        CommentListActivity.this.sellerUid = grouponStatus.getUid();
                        CommentListActivity.this.grouponId = grouponStatus.getId();
                        refreshPriceBar();
                    }
                }
            }
        };
        new TuanProductStatusAcc(params, handler).access();
    }

    /**
     * For group-buy products (isGroupon == 1) it hides the common toolbar and reveals the group
     * toolbar only when grouponStatus is loaded with status 1, filling the single-buy and group
     * prices behind a yuan sign; any other status leaves the group toolbar as it was. Otherwise it
     * shows the common toolbar and sets the buy label.
     */
    private void refreshPriceBar() {
        if (order.getIsGroupon() == 1) {
            commToolbar.setVisibility(View.GONE);
            // 表明是团购商品
            if (grouponStatus != null) {
                if (grouponStatus.getStatus() == 1) {
                    groupToolbar.setVisibility(View.VISIBLE);
                    commPriceText.setText("￥" + grouponStatus.getSingle_buy_price());
                    tuanPriceText.setText("￥" + grouponStatus.getPrice());
                }
            }

        } else {
            commToolbar.setVisibility(View.VISIBLE);
            // 表明是普通商品
            freeGetButton.setText(getString(R.string.web_bottom_buy));
        }
    }

    private void loadBdetail() {
        // 进行联网数据获取
        BDetailParams params = new BDetailParams();
        // The product id arrives as a string and must parse as an int; a non-numeric value throws
        // here, before any request is sent.
        params.setItemid(Integer.parseInt(order.getProductId()));
        WeimaiHttpResponseHandler<CommonApiResult<BdetailModel>> handler = new WeimaiHttpResponseHandler<CommonApiResult<BdetailModel>>() {
            @Override
            public void onFailure(int statuscode,
                                  CommonApiResult<BdetailModel> result) {
            }

            @Override
            public void onSuccess(CommonApiResult<BdetailModel> result) {
                if (result != null) {
                    if (result.getData() != null) {
                        bdetail = result.getData();
                        // The seller id arrives as a string and replaces any sellerUid the group
                        // status response stored.
                        sellerUid = Integer.parseInt(bdetail.getSeller());
                        // Toolbar buttons get their listener only now, so taps before product
                        // detail arrives do nothing.
                        bindClickListeners(clickListener);
                    }
                }
            }
        };
        new BDetailAcc(params, handler).access();
    }

    /**
     * Must run before refreshPriceBar or bindClickListeners, which dereference these fields.
     */
    private void bindViews() {
        commToolbar = (LinearLayout) findViewById(R.id.web_toolbar_comm);
        customerButton = (TextView) findViewById(R.id.tv_customer);
        favButton = (TextView) findViewById(R.id.tv_fav);
        freeGetButton = (TextView) findViewById(R.id.tv_freeget);

        groupToolbar = (LinearLayout) findViewById(R.id.web_toolbar_group_comm);
        groupCustomerButton = (TextView) findViewById(R.id.tv_grp_customer);
        groupFavButton = (TextView) findViewById(R.id.tv_grp_fav);

        commPriceText = (TextView) findViewById(R.id.tv_comm_price);
        tuanPriceText = (TextView) findViewById(R.id.tv_tuan_price);

        commPriceLayout = (LinearLayout) findViewById(R.id.ly_comm_price);
        tuanPriceLayout = (LinearLayout) findViewById(R.id.ly_tuan_price);

    }

    private void showShareDialog() {
        // Sharing needs loaded product detail and a non-empty order URL; if either is missing the
        // tap is ignored. The title falls back to a fixed label and the image to a default icon
        // when empty.
        if (bdetail != null) {
            String link = order.getUrl();
            if (StringUtils.isEmpty(link)) {
                return;
            }
            String imageUrl = order.getImg();
            // Replaces every occurrence, so "a?id=5&user_type=1" becomes "a?id=5&user_type=0".
            String shareUrl = link.replace("user_type=1", "user_type=0");
            shareDialog = new ShareSelectDialog(this, shareUrl, StringUtils.isEmpty(bdetail.getItemname()) ? "好店-团购专区" : bdetail.getItemname(), shareUrl, StringUtils.isEmpty(imageUrl) ? "http://static.shop.example/icon/ic_default_person.png" : imageUrl, 0L, null);
            shareDialog.show();
        }
    }

    /**
     * Requests the current page of comments for the product. onRefreshComplete runs on both
     * success and failure so the pull indicator always stops. Null or empty data leaves comments
     * and page unchanged, so the next pull-up asks for the same page again.
     */
    private void loadComments() {
        CommentListParams params = new CommentListParams();
        params.setPage(page);
        params.setPid(Integer.parseInt(order.getProductId()));
        WeimaiHttpResponseHandler<CommonApiResult<List<CommentDetail>>> handler = new WeimaiHttpResponseHandler<CommonApiResult<List<CommentDetail>>>() {
            @Override
            public void onSuccess(CommonApiResult<List<CommentDetail>> result) {
                listView.onRefreshComplete();
                if (result.getData() == null || result.getData() == null
                        || result.getData().size() == 0) {
                    return;
                } else {
                    System.out.println("111 ---------size:" + result.getData().size());
                    // The clear happens only after a non-empty first-page response, so a failed
                    // refresh keeps the old list on screen. Example: after pages 1 and 2 page is
                    // 3; pull-down sets it to 1, the response replaces the list, and page becomes
                    // 2.
                    if (page == 1) {
                        // 表明下拉刷新
                        comments.clear();
                    }
                    page++;
                    comments.addAll(result.getData());
                    System.out.println("111  22 ---------size:" + comments.size());

                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int statuscode,
                                  CommonApiResult<List<CommentDetail>> result) {
                listView.onRefreshComplete();
            }
        };
        new CommentListAcc(params, handler).access();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_comment_list);
        // Both extras are read as Serializable and either may be absent.
        orderDetail = (OrderDetail) getIntent().getSerializableExtra("ORDER_DETAIL");
        order = (Order) getIntent().getSerializableExtra("ORDER_INFO");
        // The share button is wired here directly, unlike the toolbar buttons, which wait for
        // product detail.
        findViewById(R.id.comment_share).setOnClickListener(clickListener);
        // setCompoundDrawables draws with the drawable's existing bounds, so without these bounds
        // the favorited icon would have zero size.
        favDrawable = getResources().getDrawable(R.drawable.ic_faved);
        favDrawable.setBounds(0, 0, favDrawable.getIntrinsicWidth(), favDrawable.getIntrinsicHeight());
        // initViews creates listView and adapter, which the loadComments callback uses, so both
        // setup calls must come before any request starts.
        bindViews();
        initViews();
        // When an OrderDetail is supplied its comments are shown as they are and no network
        // request is made.
        if (null == orderDetail) {
            if (null != order) {
                loadBdetail();
                loadComments();
                // Group-buy products wait for the status response before drawing the price bar;
                // others draw it at once.
                if (order.getIsGroupon() == 1) {
                    loadGrouponStatus(Integer.parseInt(order.getProductId()));
                } else {
                    refreshPriceBar();
                }
            }
        } else {
            // Replacing the reference is enough because the adapter reads the field on every call.
            comments = orderDetail.getComment();
        }
    }

    //初始化列表与适配器
    protected void initViews() {
        findViewById(R.id.msg_left_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView = (PullToRefreshListView) findViewById(R.id.lst_msg);
        // BOTH enables pull-down, which restarts at page 1, and pull-up, which loads the page held
        // in page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = 1;
                loadComments();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadComments();
            }
        });
        emptyView = LayoutInflater.from(this).inflate(R.layout.view_empty_order_msg, null, false);
        ((ImageView) emptyView.findViewById(R.id.empty_img)).setImageResource(R.drawable.ic_empty_order);
        ((TextView) emptyView.findViewById(R.id.empty_text)).setText("还没有任何评论哦");

        adapter = new CommentAdapter();
        listView.setAdapter(adapter);
    }

    /**
     * One listener for every toolbar view, switching on view id; the common and group variants of
     * the customer and favorite buttons share cases.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.comment_share:
                    showShareDialog();
                    break;
                case R.id.tv_customer:
                case R.id.tv_grp_customer:
                    if (bdetail != null) {
                        StringBuilder sb = new StringBuilder();
                        sb.append("weimai://").append("openPersonal/").append("?uid=").append(bdetail.getSeller());
                        //用户点击链接,处理链接
                        SchemeHandler.handleUrl(CommentListActivity.this, sb.toString(), null);
                    }
                    break;
                case R.id.tv_fav:
                case R.id.tv_grp_fav:
                    if (!favorited) {
                        addFav(order.getProductId(), id);
                    }
                    break;
                case R.id.tv_freeget:
                case R.id.ly_comm_price:
                    // An empty mid is passed to the dialog as 0, otherwise it is parsed as an int.
                    // This common-price path passes 1 as the fifth argument, while the group-price
                    // path below passes 0.
                    if (StringUtils.isEmpty(order.getMid())) {
                        new ProductConfirmDialog(CommentListActivity.this, 0, Integer.parseInt(order.getProductId()), order.getImg(), 1, sellerUid, grouponId, order.getOrderType()).show();
                    } else {
                        new ProductConfirmDialog(CommentListActivity.this, Integer.parseInt(order.getMid()), Integer.parseInt(order.getProductId()), order.getImg(), 1, sellerUid, grouponId, order.getOrderType()).show();
                    }
                    break;
                case R.id.ly_tuan_price:
                    if (StringUtils.isEmpty(order.getMid())) {
                        // With an empty mid this path passes null instead of the order image.
                        new ProductConfirmDialog(CommentListActivity.this, 0, Integer.parseInt(order.getProductId()), null, 0, sellerUid, grouponId, order.getOrderType()).show();
                    } else {
                        new ProductConfirmDialog(CommentListActivity.this, Integer.parseInt(order.getMid()), Integer.parseInt(order.getProductId()), order.getImg(), 0, sellerUid, grouponId, order.getOrderType()).show();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Attaches one listener to both toolbars' buttons and the two price layouts; called from the
     * product detail callback.
     */
    protected void bindClickListeners(View.OnClickListener clickListener) {
        customerButton.setOnClickListener(clickListener);
        favButton.setOnClickListener(clickListener);
        freeGetButton.setOnClickListener(clickListener);

        groupCustomerButton.setOnClickListener(clickListener);
        groupFavButton.setOnClickListener(clickListener);

        commPriceLayout.setOnClickListener(clickListener);
        tuanPriceLayout.setOnClickListener(clickListener);
    }

    /**
     * Sends a favorite request of type 1; a non-numeric product id becomes 0 through
     * NumberUtils.toInt. Failures are ignored, so the user can tap again.
     */
    void addFav(String productId, final int viewId) {
        // 进行联网数据获取
        FavAddParams params = new FavAddParams();
        params.setType(1);
        params.setData_id(NumberUtils.toInt(productId, 0));
        WeimaiHttpResponseHandler<FavResult> handler = new WeimaiHttpResponseHandler<FavResult>() {
            @Override
            public void onFailure(int statuscode, FavResult result) {

            }

            @Override
            public void onSuccess(FavResult result) {
                ToastUtils.showToast(AppUtils.getContext(), 0, "恭喜，宝贝收藏成功!");
                favorited = true;
                // Only the tapped button, identified by viewId, shows the favorited label and
                // icon; the other toolbar's button keeps its old look.
                if (viewId == R.id.tv_fav) {
                    favButton.setText("已收藏");
                    favButton.setCompoundDrawables(null, favDrawable, null, null);
                } else if (viewId == R.id.tv_grp_fav) {
                    groupFavButton.setText("已收藏");
                    groupFavButton.setCompoundDrawables(null, favDrawable, null, null);
                }
            }
        };
        new FavAdd(params, handler).access();
    }

    /**
     * Each link in the chain is null-checked because the share dialog exists only after a share
     * tap and may not hold an SSO handler.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (null != shareDialog && shareDialog.getShareAdapter() != null
                && shareDialog.getShareAdapter().getSsoHandler() != null)
            shareDialog.getShareAdapter().getSsoHandler().authorizeCallBack(requestCode, resultCode, data);
    }

    /**
     * 适配器
     */
    private class CommentAdapter extends BaseAdapter {

        /**
         * Backed by the activity's comments field, with the list position used as the item id.
         */
        @Override
        public int getCount() {
            return comments.size();
        }

        @Override
        public Object getItem(int position) {
            return comments.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CommentDetail msgNotification = comments.get(position);
            // A non-null convertView is reused, since every view this adapter creates is a
            // CommentItemView; setComment rebinds it to the new position.
            CommentItemView view = (CommentItemView) convertView;
            if (null == convertView) {
                view = new CommentItemView(CommentListActivity.this);
            }
            view.setComment(msgNotification, position);
            return view;
        }
    }
}
