package com.torvilor.weimai.widget.orderDetailPart;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvilor.weimai.dto.v4.Order;

/**
 * 订单详情的收货/物流信息：快递公司、运单号、发货时间（未发货时隐藏）
 */
public class OrderRecieverView extends LinearLayout {

    private TextView expressView;
    private TextView expressNumView;
    private TextView deliverTimeView;

    public OrderRecieverView(Context context) {
        super(context);
        initViews();
    }

    public OrderRecieverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        setOrientation(VERTICAL);
        setPadding(padding, padding, padding, padding);
        expressView = new TextView(getContext());
        expressNumView = new TextView(getContext());
        deliverTimeView = new TextView(getContext());
        addView(expressView);
        addView(expressNumView);
        addView(deliverTimeView);
        setVisibility(View.GONE);
    }

    public void setOrder(Order order) {
        if (order == null || (TextUtils.isEmpty(order.getExpress()) && TextUtils.isEmpty(order.getExpressNum()))) {
            setVisibility(View.GONE);
            return;
        }
        setVisibility(View.VISIBLE);
        expressView.setText("快递公司：" + (order.getExpress() == null ? "" : order.getExpress()));
        expressNumView.setText("运单号：" + (order.getExpressNum() == null ? "" : order.getExpressNum()));
        deliverTimeView.setText("发货时间：" + (order.getDeliverTime() == null ? "" : order.getDeliverTime()));
    }
}
