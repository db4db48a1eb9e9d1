/*
 * Renders one order as a card and drives the buyer's actions on it. setOrder stores the order, its
 * list position and a removal listener, then fills the product, price and merchant texts. It also
 * rebuilds the cancel-reason list from the order's map and calls updateStatusViews, which picks
 * the buttons and info lines that match the order's status. Every click goes through the single
 * onClick, which either opens a web, chat, comment or refund screen, or shows a confirm dialog
 * whose OK button sends a delay, delete, receive or cancel request. On success those requests
 * change the held order and re-render it through setOrder, notify the listener, or close the
 * activity. setOrder must run before the card or its action buttons are used, because those
 * handlers and every request read the order field.
 */
package com.torvilor.weimai.widget.orderDetailPart;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvilor.weimai.R;
import com.torvilor.weimai.activity.AddCommentActivity;
import com.torvilor.weimai.activity.AddExtraCommentActivity;
import com.torvilor.weimai.activity.ChatRoomAcitivty;
import com.torvilor.weimai.activity.DrawbackActivity;
import com.torvilor.weimai.activity.GroupItemWebActivity;
import com.torvilor.weimai.activity.ItemWebActivity;
import com.torvilor.weimai.activity.SimpleWebActivity;
import com.torvilor.weimai.dialog.CustomDialog;
import com.torvilor.weimai.dto.v4.KeyValue;
import com.torvilor.weimai.dto.v4.Order;
import com.torvilor.weimai.dto.v4.Order.CommentStatus;
import com.torvilor.weimai.dto.v4.Order.OrderStatus;
import com.torvilor.weimai.util.AppUtils;
import com.torvilor.weimai.util.DensityUtil;
import com.torvilor.weimai.util.ImageOptions;
import com.torvilor.weimai.util.ToastUtils;
import com.torvilor.weimai.util.UserPrefs;
import com.torvilor.weimai.net.acc.BuyerOrderChangeAcc;
import com.torvilor.weimai.net.acc.OrderCancelAcc;
import com.torvilor.weimai.net.acc.OrderDelayAcc;
import com.torvilor.weimai.net.acc.OrderDeleteAcc;
import com.torvilor.weimai.net.http.WeimaiHttpResponseHandler;
import com.torvilor.weimai.net.requestparams.BuyerOrderChangeParams;
import com.torvilor.weimai.net.requestparams.OrderCancelParams;
import com.torvilor.weimai.net.requestparams.OrderDelayParams;
import com.torvilor.weimai.net.requestparams.OrderDeleteParams;
import com.torvilor.weimai.net.result.BaseApiResult;
import com.torvilor.weimai.net.result.FairyApiResult;
import com.torvilor.weimai.widget.CateActionListener;
import com.torvilor.weimai.widget.wheel.WheelView;
import com.torvilor.weimai.widget.wheel.adapters.AbstractWheelAdapter;
import com.torvilor.weimai.widget.wheel.OnWheelScrollListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * 主要订单信息展示控件--为单张订单服务
 */
public class OrderMainInfoView extends FrameLayout implements View.OnClickListener {

    /**
     * Filled asynchronously by ImageLoader at the end of setOrder, using the shared product
     * display options.
     */
    private ImageView productImage;
    private TextView merchantNameText;
    private TextView titleText;
    private TextView skuText;
    private TextView paidPriceText;
    private TextView origPriceText;
    /**
     * Tapping it copies orderInfoText, which is whatever updateStatusViews last built, to the
     * clipboard.
     */
    private TextView copyInfoText;
    /**
     * Shows the multi-line order number and timestamp block that updateStatusViews builds for the
     * current status.
     */
    private TextView traceInfoText;
    private TextView numText;
    private TextView contactDialText;
    private TextView contactSellerText;
    private RelativeLayout contactLayout;
    private RelativeLayout traceInfoLayout;
    // 实付、总价、快递、商品价格
    private RelativeLayout realPriceLayout;
    private TextView realPriceText;
    private View linePriceView;
    private RelativeLayout totalPriceLayout;
    private TextView totalPriceText;
    private RelativeLayout expressPriceLayout;
    private TextView expressPriceText;
    private RelativeLayout productPriceLayout;
    private TextView productPriceText;
    /**
     * Only the ToPay branch sets this title, so other statuses keep the title text the layout or a
     * previous render left there.
     */
    private TextView realPriceTitleText;

    /**
     * Container for all action buttons; it stays visible only for the ToPay, Delivered and Success
     * statuses.
     */
    private View operatorsBar;

    private TextView expressText;
    private TextView toPayText;
    private TextView receivedText;
    private TextView commentText;
    private TextView deleteText;
    private TextView tuanDetailText;
    // for to_cancel, to_contact
    private TextView toCancelText;
    private TextView toContactText;
    // for delay_more, tuan_detail2, tuan_more
    private TextView delayMoreText;
    private TextView tuanDetailText2;
    private TextView tuanMoreText;
    private TextView backDrawbackText;

    /**
     * Cleared and refilled from the order's reason map on every setOrder. The wheel adapter reads
     * this list live, so wheel position i always refers to element i here.
     */
    private List<KeyValue> cancelReasons = new ArrayList<KeyValue>();
    // for cancel wheel dialog
    private Dialog wheelDialog;

    /**
     * Null until setOrder is first called with a non-null order. The request handlers change this
     * same object in place (status, delay count) before re-rendering.
     */
    private Order order;

    /**
     * Cached layout params of the comment button, rewritten on each Success render to either a
     * normal button size or a collapsed one.
     */
    private RelativeLayout.LayoutParams commentLayoutParams;
    // the removed item position
    private int position;
    /**
     * Kept from setOrder so that re-renders after a request can pass the same listener back in,
     * and so a delete can report its position.
     */
    private CateActionListener removeListener;
    /**
     * Text shown in the trace block and copied by copy_info; its content depends on the order's
     * status.
     */
    private String orderInfoText;

    /**
     * Every constructor variant runs the same init, so the view works the same whether it is
     * created in code or inflated from XML.
     */
    public OrderMainInfoView(Context context) {
        super(context);
        init();
    }

    public OrderMainInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OrderMainInfoView(Context context, AttributeSet attrs,
                             int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public OrderMainInfoView(Context context, AttributeSet attrs,
                             int defStyleAttr, int defStyleRes) {
        // The four-argument FrameLayout constructor exists only from API 21, so this variant can
        // only be called on those versions.
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // Inflates the layout with this view as the parent and attaches it, so the findViewById
        // calls below find the inflated children.
        inflate(getContext(), R.layout.vw_order_detail_maininfo, this);
        productImage = (ImageView) findViewById(R.id.iv_img);
        merchantNameText = (TextView) findViewById(R.id.tv_merchant_name);
        titleText = (TextView) findViewById(R.id.tv_title);
        skuText = (TextView) findViewById(R.id.tv_sku);
        paidPriceText = (TextView) findViewById(R.id.tv_paid_price);
        origPriceText = (TextView) findViewById(R.id.tv_orig_price);
        // Draws the original price with a strike-through, next to the paid price.
        origPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        numText = (TextView) findViewById(R.id.tv_num);

        // 卖家联系方式
        contactDialText = (TextView) findViewById(R.id.tv_contact_dial);
        contactSellerText = (TextView) findViewById(R.id.tv_contact_seller);
        copyInfoText = (TextView) findViewById(R.id.copy_info);
        traceInfoText = (TextView) findViewById(R.id.order_trace_info);
        contactLayout = (RelativeLayout) findViewById(R.id.rv_contact);
        traceInfoLayout = (RelativeLayout) findViewById(R.id.rv_trace_info);

        realPriceLayout = (RelativeLayout) findViewById(R.id.rl_real_price);
        realPriceText = (TextView) findViewById(R.id.tv_real_price);

        linePriceView = findViewById(R.id.vw_line_price);

        totalPriceLayout = (RelativeLayout) findViewById(R.id.rl_total_price);
        totalPriceText = (TextView) findViewById(R.id.tv_total_price);

        expressPriceLayout = (RelativeLayout) findViewById(R.id.rl_express_price);
        expressPriceText = (TextView) findViewById(R.id.tv_express_price);

        productPriceLayout = (RelativeLayout) findViewById(R.id.rl_product_price);
        productPriceText = (TextView) findViewById(R.id.tv_product_price);
        realPriceTitleText = (TextView) findViewById(R.id.tv_real_price_title);

        operatorsBar = findViewById(R.id.ry_operaters_bar);

        expressText = (TextView) findViewById(R.id.tv_express);
        toPayText = (TextView) findViewById(R.id.tv_to_pay);
        receivedText = (TextView) findViewById(R.id.tv_received);

        commentText = (TextView) findViewById(R.id.tv_comment);

        deleteText = (TextView) findViewById(R.id.tv_delete);
        tuanDetailText = (TextView) findViewById(R.id.tv_tuan_detail);

        deleteText = (TextView) findViewById(R.id.tv_delete);

        toCancelText = (TextView) findViewById(R.id.tv_to_cancel);
        toContactText = (TextView) findViewById(R.id.tv_to_contact);

        delayMoreText = (TextView) findViewById(R.id.tv_delay_more);
        tuanDetailText2 = (TextView) findViewById(R.id.tv_tuan_detail2);
        tuanMoreText = (TextView) findViewById(R.id.tv_tuan_more);

        backDrawbackText = (TextView) findViewById(R.id.tv_back_drawback);

        // All action texts share this view as their listener; onClick tells them apart by view id.
        expressText.setOnClickListener(this);
        toPayText.setOnClickListener(this);
        receivedText.setOnClickListener(this);
        merchantNameText.setOnClickListener(this);
        deleteText.setOnClickListener(this);
        tuanDetailText.setOnClickListener(this);
        commentText.setOnClickListener(this);

        contactDialText.setOnClickListener(this);
        contactSellerText.setOnClickListener(this);
        copyInfoText.setOnClickListener(this);

        delayMoreText.setOnClickListener(this);
        tuanDetailText2.setOnClickListener(this);
        tuanMoreText.setOnClickListener(this);
        toContactText.setOnClickListener(this);
        toCancelText.setOnClickListener(this);
        backDrawbackText.setOnClickListener(this);

        // Builds the cancel-reason picker once, before any order is set. The same dialog is shown
        // again on each cancel tap and reads cancelReasons when it draws.
        initCancelDialog();

        // Registering the card itself means a tap that no child consumes reaches onClick with v ==
        // this, which opens the product page.
        setOnClickListener(this);
        setBackgroundColor(Color.parseColor("#F4F4F4"));
    }

    /**
     * 更替相关tips/“按钮”显示
     */
    private void updateStatusViews() {
        // The status integer is compared with enum ordinals, so the server's numbers must follow
        // the declaration order of OrderStatus.
        int status = order.getStatus();
        // Awaiting payment: shows pay, cancel and contact, shows the product and total price rows
        // with the divider, and hides the trace block. This branch leaves orderInfoText as it was.
        if (status == OrderStatus.ToPay.ordinal()) {
            operatorsBar.setVisibility(View.VISIBLE);

            toPayText.setVisibility(View.VISIBLE);
            expressText.setVisibility(View.GONE);
            receivedText.setVisibility(View.GONE);
            deleteText.setVisibility(View.GONE);
            tuanDetailText.setVisibility(View.GONE);

            productPriceLayout.setVisibility(View.VISIBLE);
            totalPriceLayout.setVisibility(View.VISIBLE);
            traceInfoLayout.setVisibility(View.GONE);

            linePriceView.setVisibility(View.VISIBLE);
            realPriceTitleText.setText("需付款");

            toCancelText.setVisibility(View.VISIBLE);
            toContactText.setVisibility(View.VISIBLE);
            delayMoreText.setVisibility(View.GONE);
            tuanDetailText2.setVisibility(View.GONE);
            tuanMoreText.setVisibility(View.GONE);

            commentText.setVisibility(View.GONE);
        } else if (status == OrderStatus.Delivered.ordinal()) {
            // Shipped: shows the tracking and confirm-receipt buttons, and the info text gains the
            // delivery time.
            operatorsBar.setVisibility(View.VISIBLE);

            toPayText.setVisibility(View.GONE);
            expressText.setVisibility(View.VISIBLE);
            receivedText.setVisibility(View.VISIBLE);
            deleteText.setVisibility(View.GONE);
            tuanDetailText.setVisibility(View.GONE);

            // 设置订单信息
            orderInfoText = "订单编号:" + order.getOrderId() + "\n" +
                    "创建时间:" + order.getCreateTime() + "\n" +
                    "付款时间:" + order.getPaytime() + "\n" +
                    "发货时间:" + order.getDeliverTime();

            toCancelText.setVisibility(View.GONE);
            toContactText.setVisibility(View.GONE);
            // A group-buy order (isGroupon == 1) gets the group-detail and group-delay buttons;
            // any other order gets the plain delay button.
            if (order.getIsGroupon() == 1) {
                delayMoreText.setVisibility(View.GONE);
                tuanDetailText2.setVisibility(View.VISIBLE);
                tuanMoreText.setVisibility(View.VISIBLE);
            } else {
                delayMoreText.setVisibility(View.VISIBLE);
                tuanDetailText2.setVisibility(View.GONE);
                tuanMoreText.setVisibility(View.GONE);
            }

            // Once the order has been delayed twice, both delay buttons are hidden. For example, a
            // count of 1 still shows them; after one more successful delay the count becomes 2 and
            // the re-render hides them.
            if (order.getDelay_delivery() >= 2) {
                delayMoreText.setVisibility(View.GONE);
                tuanMoreText.setVisibility(View.GONE);
            }

        } else if (status == OrderStatus.Success.ordinal()) {
            // 设置订单信息
            orderInfoText = "订单编号:" + order.getOrderId() + "\n" +
                    "创建时间:" + order.getCreateTime() + "\n" +
                    "付款时间:" + order.getPaytime() + "\n" +
                    "发货时间:" + order.getDeliverTime() + "\n" +
                    "成交时间:" + order.getSuretime();

            // Completed: shows delete and comment, hides the payment, shipping and cancel actions,
            // and the info text also carries the settle time.
            operatorsBar.setVisibility(View.VISIBLE);
            deleteText.setVisibility(View.VISIBLE);
            commentText.setVisibility(View.VISIBLE);

            delayMoreText.setVisibility(View.GONE);
            tuanDetailText2.setVisibility(View.GONE);
            tuanMoreText.setVisibility(View.GONE);

            // Restores the comment button to 76x28 dp with a 10 dp right margin, since an earlier
            // render may have collapsed it.
            commentLayoutParams = (RelativeLayout.LayoutParams) commentText.getLayoutParams();
            commentLayoutParams.rightMargin = DensityUtil.dip2px(getContext(), 10.0F);
            commentLayoutParams.width = DensityUtil.dip2px(getContext(), 76.0F);
            commentLayoutParams.height = DensityUtil.dip2px(getContext(), 28.0F);
            commentText.setLayoutParams(commentLayoutParams);
            // The button is labelled for a first comment or a follow-up comment depending on
            // comment_status; in any other state it gets no new text and is shrunk below.
            if (order.getComment_status() == CommentStatus.Commentable.ordinal()) {
                commentText.setText(CommentStatus.getStatusStr(CommentStatus.Commentable.ordinal()));
            } else if (order.getComment_status() == CommentStatus.CommentExta.ordinal()) {
                commentText.setText(CommentStatus.getStatusStr(CommentStatus.CommentExta.ordinal()));
            } else {
                // The comment button is not set to GONE here. Instead it is shrunk to 1x1 pixel
                // with no margin, so it stays in the layout but is effectively invisible.
                commentLayoutParams.rightMargin = 0;
                commentLayoutParams.width = 1;
                commentLayoutParams.height = 1;
                commentText.setLayoutParams(commentLayoutParams);
            }

            // The group-detail button appears on completed orders only when they are group buys.
            if (order.getIsGroupon() == 1) {
                tuanDetailText.setVisibility(View.VISIBLE);
            } else {
                tuanDetailText.setVisibility(View.GONE);
            }

            toPayText.setVisibility(View.GONE);
            expressText.setVisibility(View.GONE);
            receivedText.setVisibility(View.GONE);

            toCancelText.setVisibility(View.GONE);
            toContactText.setVisibility(View.GONE);
        } else {
            // Any other status hides the whole action bar. A Paid order shows its pay time; every
            // other status falls through to the settle time.
            if (status == OrderStatus.Paid.ordinal()) {
                orderInfoText = "订单编号:" + order.getOrderId() + "\n" +
                        "创建时间:" + order.getCreateTime() + "\n" +
                        "付款时间:" + order.getPaytime();
            } else {
                orderInfoText = "订单编号:" + order.getOrderId() + "\n" +
                        "创建时间:" + order.getCreateTime() + "\n" +
                        "成交时间:" + order.getSuretime();
            }
            operatorsBar.setVisibility(View.GONE);
        }
        // Runs for every status, so the trace text always matches orderInfoText after a render.
        traceInfoText.setText(orderInfoText);
    }

    /**
     * 弹出延迟提示框
     */
    private void showDelayDialog() {
        // Confirming runs delayOrder. No negative-button listener is set here.
        CustomDialog.CustomDialogBuilder builder = new CustomDialog.CustomDialogBuilder(getContext());
        builder.setMessage("确认延长收货时间？")
                .setDescription("本次将延迟3天收货")
                .setPositiveButton(R.string.button_ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                delayOrder();
                            }
                        }, Color.parseColor("#db2013")).create().show();
    }

    /**
     * 真正发起延迟请求
     */
    private void delayOrder() {
        OrderDelayParams params = new OrderDelayParams();
        // The request carries both the numeric id, narrowed to int, and the order-number string.
        params.setOid((int) order.getId());
        params.setOrderid(order.getOrderId());

        WeimaiHttpResponseHandler handler = new WeimaiHttpResponseHandler() {
            public void handleFailure(int statusCode, FairyApiResult res) {
                // Failures go to the handler's shared failure routine, with the application
                // context so it does not depend on this view's activity.
                handleCommonFailure(OrderMainInfoView.this.getContext().getApplicationContext(), statusCode, res);
            }

            public void handleSuccess(FairyApiResult res) {
                // 更新订单状态并刷新界面
                order.setDelay_delivery(order.getDelay_delivery() + 1);
                setOrder(order, position, removeListener);

                ToastUtils.showToast(OrderMainInfoView.this.getContext().getApplicationContext(), "订单延长成功!");
            }

            @Override
            public void onFailure(int statusCode, BaseApiResult res) {
                // Assumes the accessor always delivers a FairyApiResult; any other subtype would
                // fail this cast with ClassCastException.
                handleFailure(statusCode, (FairyApiResult) res);
            }

            @Override
            public void onSuccess(BaseApiResult res) {
                handleSuccess((FairyApiResult) res);
            }
        };

        // access() starts the request; the result comes back only through the handler above.
        OrderDelayAcc accessor = new OrderDelayAcc(params, handler);
        accessor.access();
    }

    /**
     * 弹出删除提示框
     */
    private void showDeleteDialog() {
        CustomDialog.CustomDialogBuilder builder = new CustomDialog.CustomDialogBuilder(getContext());
        builder.setMessage("remove").setDescription("是否确认删除该订单？")
                .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteOrder();
                    }
                }, Color.parseColor("#18b4f0")).create().show();
    }

    /**
     * 真正发起删除请求
     */
    private void deleteOrder() {
        OrderDeleteParams params = new OrderDeleteParams();
        // Deletion sends the id together with the order type, not the order-number string.
        params.setOid((int) order.getId());
        params.setOrdertype(order.getOrderType());

        WeimaiHttpResponseHandler handler = new WeimaiHttpResponseHandler() {
            public void handleFailure(int statusCode, FairyApiResult res) {
                handleCommonFailure(OrderMainInfoView.this.getContext().getApplicationContext(), statusCode, res);
            }

            public void handleSuccess(FairyApiResult res) {
                // 通知列表移除该订单
                if (removeListener != null) {
                    removeListener.onMove(position);
                }
            }

            @Override
            public void onFailure(int statusCode, BaseApiResult res) {
                handleFailure(statusCode, (FairyApiResult) res);
            }

            @Override
            public void onSuccess(BaseApiResult res) {
                handleSuccess((FairyApiResult) res);
            }
        };

        OrderDeleteAcc accessor = new OrderDeleteAcc(params, handler);
        accessor.access();
    }

    /**
     * 弹出收货提示框
     */
    private void showReceiveDialog() {
        CustomDialog.CustomDialogBuilder builder = new CustomDialog.CustomDialogBuilder(getContext());
        builder.setMessage("remove")
                .setDescription("请收到货后再确认收货，否则您可能钱货两空")
                .setPositiveButton(R.string.button_ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                confirmReceive();
                            }
                        }, Color.parseColor("#db2013")).create().show();
    }

    /**
     * 发起真实的收货请求
     */
    private void confirmReceive() {
        BuyerOrderChangeParams params = new BuyerOrderChangeParams();
        // Confirming receipt sends the order id uncast, unlike the other requests, which narrow it
        // to int.
        params.setOid(order.getId());

        WeimaiHttpResponseHandler handler = new WeimaiHttpResponseHandler() {
            public void handleFailure(int statusCode, FairyApiResult res) {
                handleCommonFailure(OrderMainInfoView.this.getContext().getApplicationContext(), statusCode, res);
            }

            public void handleSuccess(FairyApiResult res) {
                // 更新订单状态并刷新界面
                order.setStatus(OrderStatus.Success.ordinal());
                setOrder(order, position, removeListener);
            }

            @Override
            public void onFailure(int statusCode, BaseApiResult res) {
                handleFailure(statusCode, (FairyApiResult) res);
            }

            @Override
            public void onSuccess(BaseApiResult res) {
                handleSuccess((FairyApiResult) res);
            }
        };

        BuyerOrderChangeAcc accessor = new BuyerOrderChangeAcc(params, handler);
        accessor.access();
    }

    /**
     * 初始化Dialog-Picker
     */
    public void initCancelDialog() {
        // Bottom-anchored dialog using the project's dialog theme and menu animation.
        wheelDialog = new Dialog(getContext(), R.style.DefaultDialogTheme);
        wheelDialog.setContentView(R.layout.dialog_wheel_picker);
        wheelDialog.getWindow().setWindowAnimations(R.style.MenuAnimation);
        wheelDialog.getWindow().setGravity(Gravity.BOTTOM);
        // FILL_PARENT is the older name for MATCH_PARENT: the picker spans the full width and
        // wraps its height.
        wheelDialog.getWindow().setLayout(FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        final WheelView wheel = (WheelView) wheelDialog.findViewById(R.id.wheel_name);
        // White shadow colours at the top and bottom of the wheel; the last two values have no
        // alpha byte set.
        wheel.setShadowColor(0xFFFFFFFF, 0xFFFFFF, 0xFFFFFF);
        wheel.setWheelBackground(R.color.white);
        wheel.setWheelForeground(R.drawable.wheel_fg);
        wheel.setVisibleItems(5);
        // The first adapter marks index 2 as selected, matching setCurrentItem(2) at the end of
        // this method.
        wheel.setViewAdapter(new CancelReasonAdapter(getContext(), 2));
        wheel.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView view) {
            }

            @Override
            public void onScrollingFinished(WheelView view) {
                // 重建Adapter以高亮当前选中项
                wheel.setViewAdapter(new CancelReasonAdapter(OrderMainInfoView.this.getContext(), view.getCurrentItem()));
            }
        });
        wheelDialog.findViewById(R.id.dialog_wheel_picker_right_button).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The confirm button sends the reason at the wheel's current position,
                        // then closes the dialog. The position indexes straight into
                        // cancelReasons.
                        cancelOrder(cancelReasons.get(wheel.getCurrentItem()));
                        wheelDialog.dismiss();
                    }
                });
        // Starts the wheel on the third reason.
        wheel.setCurrentItem(2);
    }

    /**
     * 发起"取消订单"请求
     */
    private void cancelOrder(KeyValue cancelReason) {
        OrderCancelParams params = new OrderCancelParams();
        params.setOid((int) order.getId());
        // Only the reason's key goes to the server; its value is the text the wheel shows.
        params.setCancel_reason(cancelReason.getKey());

        WeimaiHttpResponseHandler handler = new WeimaiHttpResponseHandler() {

            public void handleFailure(int statusCode, FairyApiResult res) {
                handleCommonFailure(OrderMainInfoView.this.getContext().getApplicationContext(), statusCode, res);
            }

            public void handleSuccess(FairyApiResult res) {
                // 更新订单状态并关闭页面
                order.setStatus(OrderStatus.Success.ordinal());
                ((Activity) OrderMainInfoView.this.getContext()).finish();
            }

            @Override
            public void onFailure(int statusCode, BaseApiResult res) {
                handleFailure(statusCode, (FairyApiResult) res);
            }

            @Override
            public void onSuccess(BaseApiResult res) {
                handleSuccess((FairyApiResult) res);
            }
        };

        OrderCancelAcc accessor = new OrderCancelAcc(params, handler);
        accessor.access();
    }

    /**
     * 设置订单数据
     *
     * @param order        订单数据
     * @param index        在数据列表中的位置
     * @param removeListen 删除订单后的后续动作
     */
    public void setOrder(Order order, int index, CateActionListener removeListen) {
        // A null order is ignored, so the card keeps its previous data, position and listener.
        if (order != null) {
            position = index;
            this.order = order;

            removeListener = removeListen;

            // Falls back to the plain shop name when the merchant shop name is empty or is the
            // literal string "null".
            if (StringUtils.isEmpty(this.order.getMerchantShopName())
                    || this.order.getMerchantShopName().equals("null")) {
                merchantNameText.setText(this.order.getShopName());
            } else {
                merchantNameText.setText(this.order.getMerchantShopName());
            }

            titleText.setText(this.order.getTitle());
            skuText.setText(this.order.getSku());
            paidPriceText.setText("￥" + this.order.getPrice());
            origPriceText.setText("￥" + this.order.getOriginal_price());
            numText.setText("x" + this.order.getBuyNum());

            totalPriceText.setText("￥" + this.order.getTotalPrice());
            expressPriceText.setText("￥" + this.order.getFreight());
            // The product price is derived as total minus freight. For example, "30.00" and "5.00"
            // give 25.0, shown as "￥25.0". A string that is not numeric throws
            // NumberFormatException out of setOrder.
            productPriceText.setText("￥" + (Float.parseFloat(order.getTotalPrice()) - Float.parseFloat(order.getFreight())));
            realPriceText.setText("￥" + this.order.getTotalPrice());

            // The refund entry shows for any status whose ordinal is 2 or higher.
            if (this.order.getStatus() >= 2) {
                backDrawbackText.setVisibility(View.VISIBLE);
            } else {
                backDrawbackText.setVisibility(View.GONE);
            }

            // The list is rebuilt on every call, so reasons from a previous order do not carry
            // over.
            cancelReasons.clear();
            Map<String, String> reasons = order.getCancel_reason();
            if (reasons != null) {
                Set<Entry<String, String>> entries = reasons.entrySet();
                // Reasons are added in the map's own iteration order, and that order decides which
                // reason sits at each wheel position.
                for (Entry<String, String> entry : entries) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    KeyValue keyValue = new KeyValue();
                    keyValue.setKey(key);
                    keyValue.setValue(value);
                    cancelReasons.add(keyValue);
                }
            }

            // Runs after every field above is set, because the status logic reads the order and
            // the new cancel reasons.
            updateStatusViews();

            // The image loads asynchronously into productImage with the shared product display
            // options.
            ImageLoader.getInstance().displayImage(this.order.getImg(), productImage,
                    ImageOptions.getProductOptions());
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Reached when a tap lands on the card itself rather than on a child with its own
        // listener.
        if (v == this) {
            // 点击商品，打开链接
            String url = String.format("https://mall.shop.example/wap/index/newstock?id=%s&cuid=%s&token=%s",
                    order.getProductId(), UserPrefs.getUserId(), order.getMid());
            // Group-buy orders open the group item screen and others open the plain item screen.
            // Both get the same URL, built from the product id, the current user id and the
            // order's mid.
            if (order.getIsGroupon() == 1) {
                intent = new Intent(getContext(), GroupItemWebActivity.class);
                intent.putExtra("url", url);
                getContext().startActivity(intent);
            } else {
                intent = new Intent(getContext(), ItemWebActivity.class);
                intent.putExtra("url", url);
                getContext().startActivity(intent);
            }
        } else {
            switch (v.getId()) {
                case R.id.copy_info:
                    // Copies the status-dependent text built by updateStatusViews.
                    copyToClipboard(orderInfoText);
                    break;
                case R.id.tv_merchant_name:
                    intent = new Intent(getContext(), SimpleWebActivity.class);
                    intent.putExtra("url", order.getShop_url());
                    getContext().startActivity(intent);
                    break;
                case R.id.tv_express:
                    // An order flagged is_not_deliver == 1 has no shipment, so a toast is shown
                    // instead of opening tracking.
                    if (order.getIs_not_deliver() == 1) {
                        Toast.makeText(getContext(), "虚拟物品无需物流", Toast.LENGTH_SHORT).show();
                    } else {
                        intent = new Intent(getContext(), SimpleWebActivity.class);
                        // Opens the public express-tracking web page, looked up by the order's
                        // express number.
                        intent.putExtra("url", "http://m.kuaidi100.com/result.jsp?nu" +
                                "=" + order.getExpressNum());
                        getContext().startActivity(intent);
                    }
                    break;
                case R.id.tv_to_pay:
                    intent = new Intent(getContext(), SimpleWebActivity.class);
                    intent.putExtra("url", order.getPayUrl());
                    getContext().startActivity(intent);
                    break;
                case R.id.tv_received:
                    showReceiveDialog();
                    break;
                // Both delay buttons share one path, and neither offers a delay for orders that
                // are not shipped.
                case R.id.tv_delay_more:
                case R.id.tv_tuan_more:
                    if (order.getIs_not_deliver() == 1) {
                        Toast.makeText(getContext(), "虚拟物品无需物流", Toast.LENGTH_SHORT).show();
                    } else {
                        showDelayDialog();
                    }
                    break;
                case R.id.tv_tuan_detail2:
                case R.id.tv_tuan_detail:
                    intent = new Intent(getContext(), SimpleWebActivity.class);
                    intent.putExtra("url", order.getGroupon_url());
                    getContext().startActivity(intent);
                    break;
                case R.id.tv_delete:
                    showDeleteDialog();
                    break;

                case R.id.tv_comment:
                    // Picks the screen from the button's displayed text: a first comment when it
                    // matches comment_status_one, a follow-up comment otherwise. This relies on
                    // getStatusStr producing that same text.
                    if (commentText.getText().toString().equals(getContext().getString(R.string.comment_status_one))) {
                        intent = new Intent(getContext(), AddCommentActivity.class);
                    } else {
                        intent = new Intent(getContext(), AddExtraCommentActivity.class);
                    }
                    // The Order itself goes into the intent extra, so Order must be Serializable
                    // or Parcelable for this putExtra call to compile.
                    intent.putExtra("ORDER_INFO", order);
                    getContext().startActivity(intent);
                    break;

                case R.id.tv_contact_seller:
                    // An empty seller uid shows a toast instead of opening a chat.
                    if (StringUtils.isEmpty(order.getSeller_uid())) {
                        ToastUtils.showToast(getContext(), "对不起，尚不能与当前客户联系");
                    } else {
                        intent = new Intent(getContext(), ChatRoomAcitivty.class);
                        intent.putExtra("id", order.getSeller_uid());
                        // With CLEAR_TOP, an existing chat screen in the task is brought forward
                        // and the activities above it are closed.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        getContext().startActivity(intent);
                    }
                    break;
                case R.id.tv_contact_dial:
                    // ACTION_DIAL only opens the dialer with the number filled in; the user still
                    // has to place the call.
                    intent = new Intent(Intent.ACTION_DIAL,
                            Uri.parse("tel:" + order.getShopTel()));
                    getContext().startActivity(intent);
                    break;
                case R.id.tv_to_cancel:
                    // Shows the picker built in initCancelDialog; it lists whatever cancelReasons
                    // holds at this moment.
                    wheelDialog.show();
                    break;
                case R.id.tv_to_contact:
                    // 重定向到聊天室
                    intent = new Intent(getContext(), ChatRoomAcitivty.class);
                    intent.putExtra("id", order.getSeller_uid());
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    getContext().startActivity(intent);
                    break;
                case R.id.tv_back_drawback:
                    intent = new Intent(getContext(), DrawbackActivity.class);
                    intent.putExtra("ORDER_INFO", order);
                    getContext().startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 取消原因选择框中显示数据的Adapter
     */
    class CancelReasonAdapter extends AbstractWheelAdapter {

        /**
         * Index painted in the highlight colour; fixed for this adapter's lifetime, which is why a
         * new adapter replaces it after each scroll.
         */
        private int selectedIndex;

        protected CancelReasonAdapter(Context context, int selectedIndex) {
            // Uses the view_wheel row layout, and the text is written into wheel_val.
            super(context, R.layout.view_wheel, 0);
            setItemTextResource(R.id.wheel_val);
            this.selectedIndex = selectedIndex;
        }

        @Override
        public int getItemsCount() {
            // The count is read live from the outer list, so refilling cancelReasons changes what
            // the wheel offers.
            return cancelReasons.size();
        }

        @Override
        public View getItem(int index, View convertView, ViewGroup parent) {
            View view = super.getItem(index, convertView, parent);
            TextView textView = (TextView) view.findViewById(R.id.wheel_val);
            // Every row is first reset to gray, because reused row views could otherwise keep the
            // black of an earlier selection.
            textView.setTextColor(OrderMainInfoView.this.getResources().getColor(R.color.tab_gray));
            if (selectedIndex == index) {
                textView.setTextColor(OrderMainInfoView.this.getResources().getColor(R.color.text_color_black));
            }
            return view;
        }

        @Override
        protected CharSequence getItemText(int index) {
            // Shows the reason's value; the matching key is sent when the reason is chosen.
            return cancelReasons.get(index).getValue();
        }
    }

    /**
     * 复制订单信息到剪切板
     *
     * @param orderReq 订单信息
     */
    private void copyToClipboard(String orderReq) {
        // Below API 11 only the older text ClipboardManager exists; newer versions use the content
        // ClipboardManager with a plain-text ClipData.
        if (AppUtils.getSdkVersion() < Build.VERSION_CODES.HONEYCOMB) {
            // sdk版本小于11
            android.text.ClipboardManager clip = (android.text.ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            clip.setText(orderReq);
        } else {
            android.content.ClipboardManager clip = (android.content.ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            // The clip gets the label "item_copy", and its text is the given order info.
            ClipData clipData = ClipData.newPlainText("item_copy", orderReq);
            clip.setPrimaryClip(clipData);
        }

        // A long toast confirms the copy; the application context is used for it.
        Toast.makeText(getContext().getApplicationContext(), "信息已复制", Toast.LENGTH_LONG).show();
    }
}
