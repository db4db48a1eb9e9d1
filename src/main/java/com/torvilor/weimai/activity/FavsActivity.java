package com.torvilor.weimai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.torvilor.weimai.ui.ScreenBuilder;
import com.torvilor.weimai.widget.swipe.app.SwipeBackActivity;

/**
 * 我的收藏：收藏的宝贝（FavProductActivity）、收藏的店铺（FavMerchantActivity）
 */
public class FavsActivity extends SwipeBackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout content = ScreenBuilder.page(this);
        ScreenBuilder.button(content, "收藏的宝贝", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(FavsActivity.this, FavProductActivity.class));
            }
        });
        ScreenBuilder.button(content, "收藏的店铺", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(FavsActivity.this, FavMerchantActivity.class));
            }
        });
        setContentView(ScreenBuilder.rootOf(content));
        setTitleText("我的收藏");
        showBackButton();
    }
}
