/*
 * Shows an order's receiver block (name, phone and formatted address) as three stacked text lines.
 * The view stays hidden until setOrder gets an order that has an address, and it hides itself
 * again for a null order or a missing address.
 */
package com.torvilor.weimai.widget.orderDetailPart;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvilor.weimai.dto.v4.Address;
import com.torvilor.weimai.dto.v4.AddressSimple;
import com.torvilor.weimai.dto.v4.Order;

import org.apache.commons.lang3.StringUtils;

/**
 * 订单详情的收货人信息：收货人、电话、收货地址
 */
public class OrderRecieverView extends LinearLayout {

    private TextView nameView;
    private TextView mobileView;
    private TextView addressView;

    public OrderRecieverView(Context context) {
        super(context);
        initViews();
    }

    public OrderRecieverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        // Padding is 12dp in pixels; at density 2 this gives 24px on each side.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        setOrientation(VERTICAL);
        setPadding(padding, padding, padding, padding);
        nameView = new TextView(getContext());
        mobileView = new TextView(getContext());
        addressView = new TextView(getContext());
        addView(nameView);
        addView(mobileView);
        addView(addressView);
        // Starts hidden so nothing shows before setOrder has been called with usable data.
        setVisibility(View.GONE);
    }

    public void setOrder(Order order) {
        AddressSimple address = order == null ? null : order.getAddress();
        if (address == null) {
            setVisibility(View.GONE);
            return;
        }
        setVisibility(View.VISIBLE);
        // StringUtils.defaultString turns a null name or phone into an empty string, so the label
        // shows alone rather than the word "null".
        nameView.setText("收货人：" + StringUtils.defaultString(address.getName()));
        mobileView.setText("电话：" + StringUtils.defaultString(address.getMobile()));
        // Address formatting is delegated to Address.toStr, so this line follows whatever format
        // that method produces.
        addressView.setText("收货地址：" + Address.toStr(address));
    }
}
