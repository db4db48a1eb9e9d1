/*
 * Group-buy card that shows the shared fields plus the product title and order number, each
 * inserted into a format resource. Both views are found right after the layout is inflated, so
 * bindData can rely on them.
 */
package com.torvilor.weimai.widget.msgcard;

import android.content.Context;
import android.widget.TextView;

import com.torvilor.weimai.R;

public class TuanAddFinishCard extends MessageCard {

    private TextView tuanNameView;
    private TextView orderNumView;

    public TuanAddFinishCard(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        inflateLayout(R.layout.view_msgcard_tuan_addfinish);
        tuanNameView = (TextView) findViewById(R.id.msgcard_tuan_name);
        orderNumView = (TextView) findViewById(R.id.msgcard_ordernum);
    }

    @Override
    protected void bindData() {
        super.bindCommonFields();
        tuanNameView.setText(String.format(getContext().getString(R.string.order_msg_tuan_name), message.getProduct_title()));
        orderNumView.setText(String.format(getContext().getString(R.string.order_msg_ordernum), message.getOrder_no()));
    }
}
