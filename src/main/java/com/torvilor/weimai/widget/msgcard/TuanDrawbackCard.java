/*
 * Group-buy refund card showing the product, group size, group price, refunded amount, reason and
 * status. The size and price lines are built as SpannableStrings whose value part takes a fixed
 * highlight color. The other three lines go through format resources.
 */
package com.torvilor.weimai.widget.msgcard;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.torvilor.weimai.R;

import org.apache.commons.lang3.StringUtils;

public class TuanDrawbackCard extends MessageCard {

    private TextView prdNameView;
    private TextView tuanCountView;
    private TextView tuanPriceView;
    private TextView realPriceView;
    private TextView failReasonView;
    private TextView orderStatusView;

    public TuanDrawbackCard(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        inflateLayout(R.layout.view_msgcard_tuan_drawback);
        prdNameView = (TextView) findViewById(R.id.msgcard_prd_name);
        tuanCountView = (TextView) findViewById(R.id.msgcard_tuan_count);
        tuanPriceView = (TextView) findViewById(R.id.msgcard_tuan_price);
        realPriceView = (TextView) findViewById(R.id.msgcard_tuan_realprice);
        failReasonView = (TextView) findViewById(R.id.msgcard_tuan_fail_reason);
        orderStatusView = (TextView) findViewById(R.id.msgcard_tuan_order_status);
    }

    /**
     * An empty price becomes 0. The span starts at the prefix length of 6 characters, so 25元 gives
     * 拼团价：  25元 with characters 6 to 9 colored, including 元. bindData always appends 元, so the 0
     * fallback is never reached from there.
     */
    public SpannableString formatGroupPrice(String price) {
        if (StringUtils.isEmpty(price))
            price = "0";
        SpannableString ss = new SpannableString("拼团价：  " + price);
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#f26359")), "拼团价：  ".length(), "拼团价：  ".length() + price.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    @Override
    protected void bindData() {
        super.bindCommonFields();
        prdNameView.setText(message.getProduct_title());
        tuanCountView.setText(formatGroupCount(message.getGroup_amount()));
        tuanPriceView.setText(formatGroupPrice(message.getGroupon_price() + "元"));
        realPriceView.setText(String.format(getContext().getString(R.string.order_msg_tuan_drawback_rprice), message.getAmount()));
        failReasonView.setText(String.format(getContext().getString(R.string.order_msg_tuan_drawback_reason), message.getReason()));
        orderStatusView.setText(String.format(getContext().getString(R.string.order_msg_tuan_drawback_status), message.getStatus()));
    }

    /**
     * Works like formatGroupPrice but with a 7-character prefix. Count 3 gives 成团人数：  3人团 with
     * only index 7 colored, leaving the trailing 人团 plain.
     */
    public SpannableString formatGroupCount(String count) {
        if (StringUtils.isEmpty(count))
            count = "0";
        SpannableString ss = new SpannableString("成团人数：  " + count + "人团");
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#f26359")), "成团人数：  ".length(), "成团人数：  ".length() + count.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }
}
