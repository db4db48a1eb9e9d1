/*
 * Group-buy failure card. After the shared fields, it puts the product title into a failure-status
 * format resource in its single tips view, which is found right after the layout is inflated.
 */
package com.torvilor.weimai.widget.msgcard;

import android.content.Context;
import android.widget.TextView;

import com.torvilor.weimai.R;

public class TuanFailedCard extends MessageCard {

    private TextView tipsView;

    public TuanFailedCard(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        inflateLayout(R.layout.view_msgcard_tuan_failed);
        tipsView = (TextView) findViewById(R.id.msgcard_tips);
    }

    @Override
    protected void bindData() {
        super.bindCommonFields();
        tipsView.setText(String.format(getContext().getString(R.string.order_msg_tuan_failed_status), message.getProduct_title()));
    }
}
