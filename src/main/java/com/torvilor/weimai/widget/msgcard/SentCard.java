/*
 * Shows a shipped-order card with the carrier name, delivery time, order number, amount, order and
 * payment times, and a contact tip. The constructor inflates the layout through the base class and
 * finds the seven extra views. bindData then fills them after the shared fields.
 */
package com.torvilor.weimai.widget.msgcard;

import android.content.Context;
import android.widget.TextView;

import com.torvilor.weimai.R;

public class SentCard extends MessageCard {

    public SentCard(Context context) {
        super(context);
        initViews();
    }

    private TextView expressView;
    private TextView sentTimeView;
    private TextView orderNumView;
    private TextView payNumView;
    private TextView orderTimeView;
    private TextView payTimeView;
    private TextView tipsView;

    private void initViews() {
        inflateLayout(R.layout.view_msgcard_sended);

        expressView = (TextView) findViewById(R.id.msgcard_express);
        sentTimeView = (TextView) findViewById(R.id.msgcard_sendedtime);
        orderNumView = (TextView) findViewById(R.id.msgcard_ordernum);
        payNumView = (TextView) findViewById(R.id.msgcard_paynum);
        orderTimeView = (TextView) findViewById(R.id.msgcard_ordertime);
        payTimeView = (TextView) findViewById(R.id.msgcard_paytime);
        tipsView = (TextView) findViewById(R.id.msgcard_tips);
    }

    @Override
    protected void bindData() {
        bindCommonFields();
        // The carrier name is set raw, while every other line goes through a string resource with
        // one format argument.
        expressView.setText(message.getDeliver_name());
        sentTimeView.setText(
                String.format(getContext().getString(R.string.order_msg_deliver_time), message.getDeliver_time()));
        orderNumView.setText(String.format(getContext().getString(R.string.order_msg_ordernum), message.getOrder_no()));
        // Unlike the other order cards, the amount is formatted through order_msg_paynum rather
        // than suffixed with 元.
        payNumView
                .setText(String.format(getContext().getString(R.string.order_msg_paynum), message.getAmount()));
        orderTimeView.setText(
                String.format(getContext().getString(R.string.order_msg_ordetime), message.getOrder_time()));
        payTimeView.setText(String.format(getContext().getString(R.string.order_msg_paytime), message.getPay_time()));
        tipsView.setText(String.format(getContext().getString(R.string.order_msg_tip), message.getTel()));
    }
}
