/*
 * Header block of the order detail page showing status, an optional refund status line, the order
 * number and the creation time. initViews builds the four text lines once. setOrder then fills
 * them and shows the refund line only when there is refund text.
 */
package com.torvilor.weimai.widget.orderDetailPart;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvilor.weimai.dto.v4.Order;

/**
 * 订单详情顶部：订单状态（有退款时附退款状态）、订单号、下单时间
 */
public class OrderStatusView extends LinearLayout {

    private TextView statusView;
    private TextView refundView;
    private TextView orderIdView;
    private TextView createTimeView;

    public OrderStatusView(Context context) {
        super(context);
        initViews();
    }

    public OrderStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        setOrientation(VERTICAL);
        setPadding(padding, padding, padding, padding);
        statusView = new TextView(getContext());
        // A larger text size marks the status as the main line.
        statusView.setTextSize(16);
        refundView = new TextView(getContext());
        orderIdView = new TextView(getContext());
        createTimeView = new TextView(getContext());
        addView(statusView);
        addView(refundView);
        addView(orderIdView);
        addView(createTimeView);
    }

    public void setOrder(Order order) {
        // A null order returns early and leaves whatever was shown before; it does not clear or
        // hide the view.
        if (order == null) {
            return;
        }
        statusView.setText(Order.OrderStatus.getStatusStr(order.getStatus()));
        // Only a refund_status above 0 is looked up; 0 or a negative value gives an empty string.
        String refund = order.getRefund_status() > 0 ? Order.OrderRefuseStatus.getStatusStr(order.getRefund_status()) : "";
        refundView.setText(refund);
        // Visibility follows the text, so a positive refund_status that maps to an empty string
        // also hides the line.
        refundView.setVisibility(TextUtils.isEmpty(refund) ? View.GONE : View.VISIBLE);
        // Null order id and time show as empty text after their labels instead of "null".
        orderIdView.setText("订单号：" + (order.getOrderId() == null ? "" : order.getOrderId()));
        createTimeView.setText("下单时间：" + (order.getCreateTime() == null ? "" : order.getCreateTime()));
    }
}
