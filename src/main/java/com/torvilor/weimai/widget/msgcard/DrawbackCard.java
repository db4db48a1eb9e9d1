/*
 * Shows a refund card with the amount, product name, order number and a contact tip. Unlike most
 * cards it never calls bindCommonFields, so this card never sets the time, summary or image. It
 * writes the title even when that title is empty.
 */
package com.torvilor.weimai.widget.msgcard;

import android.content.Context;
import android.widget.TextView;

import com.torvilor.weimai.R;

public class DrawbackCard extends MessageCard {

    private TextView drawbackNumView;
    private TextView nameView;
    private TextView orderNumView;
    private TextView tipsView;

    public DrawbackCard(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        inflateLayout(R.layout.view_msgcard_drawback);
        drawbackNumView = (TextView) findViewById(R.id.msgcard_drawbacknum);
        nameView = (TextView) findViewById(R.id.msgcard_name);
        orderNumView = (TextView) findViewById(R.id.msgcard_ordernum);
        tipsView = (TextView) findViewById(R.id.msgcard_tips);
    }

    @Override
    protected void bindData() {
        setTitle(message.getTitle());
        // The amount carries the 元 suffix by concatenation; the other lines come from format
        // resources.
        drawbackNumView.setText(message.getAmount() + "元");
        orderNumView.setText(String.format(getContext().getString(R.string.order_msg_ordernum), message.getOrder_no()));
        nameView.setText(message.getProduct_title());
        tipsView.setText(String.format(getContext().getString(R.string.order_msg_tip), message.getTel()));
    }
}
