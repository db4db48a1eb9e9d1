/*
 * Shows the source-market screen from the act_markect_v4 layout with a title and back button, and
 * holds no other logic of its own.
 */
package com.torvilor.weimai.activity;

import android.os.Bundle;

import com.torvilor.weimai.R;
import com.torvilor.weimai.widget.swipe.app.SwipeBackActivity;

/**
 * 货源市场：挑选批发商品铺货到自己的店铺（承载市场页 MarketFragment2，商品页里"免费铺货"）
 */
public class MarkectActivityV4 extends SwipeBackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_markect_v4);
        setTitleText("货源市场");
        showBackButton();
    }
}
