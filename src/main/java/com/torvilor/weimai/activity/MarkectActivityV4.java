package com.torvilor.weimai.activity;

import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.torvilor.weimai.R;
import com.torvilor.weimai.fragment.MarketFragment2;
import com.torvilor.weimai.ui.ScreenBuilder;
import com.torvilor.weimai.widget.swipe.app.SwipeBackActivity;

/**
 * 货源市场：挑选批发商品铺货到自己的店铺（承载市场页 MarketFragment2，商品页里"免费铺货"）
 */
public class MarkectActivityV4 extends SwipeBackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout content = ScreenBuilder.page(this);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.container);
        content.addView(container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        setContentView(ScreenBuilder.rootOf(content));
        setTitleText("货源市场");
        showBackButton();
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new MarketFragment2()).commit();
        }
    }
}
