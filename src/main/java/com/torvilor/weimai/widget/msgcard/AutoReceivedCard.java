/*
 * Shows an order card with order number, paid amount, order time, payment time and a contact tip.
 * The constructor inflates the layout through the base class and then looks up the extra text
 * views. Every field is therefore set before bind can reach bindData.
 */
package com.torvilor.weimai.widget.msgcard;

import android.content.Context;
import android.widget.TextView;

import com.torvilor.weimai.R;

public class AutoReceivedCard extends MessageCard {

    public AutoReceivedCard(Context context) {
        super(context);
        initViews();
    }

    private TextView orderNumView;
    private TextView payNumView;
    private TextView orderTimeView;
    private TextView payTimeView;
    private TextView tipsView;

    private void initViews() {
        inflateLayout(R.layout.view_msgcard_autorecieved);

        orderNumView = (TextView) findViewById(R.id.msgcard_ordernum);
        payNumView = (TextView) findViewById(R.id.msgcard_paynum);
        orderTimeView = (TextView) findViewById(R.id.msgcard_ordertime);
        payTimeView = (TextView) findViewById(R.id.msgcard_paytime);
        tipsView = (TextView) findViewById(R.id.msgcard_tips);
    }

    @Override
    protected void bindData() {
        bindCommonFields();
        orderNumView.setText(String.format(getContext().getString(R.string.order_msg_ordernum), message.getOrder_no()));
        // The amount gets 元 appended by plain concatenation, while the other lines go through
        // format resources.
        payNumView.setText(message.getAmount() + "元");
        orderTimeView.setText(String.format(getContext().getString(R.string.order_msg_ordetime), message.getOrder_time()));
        payTimeView.setText(String.format(getContext().getString(R.string.order_msg_paytime), message.getPay_time()));
        tipsView.setText(String.format(getContext().getString(R.string.order_msg_tip), message.getTel()));
    }
}
