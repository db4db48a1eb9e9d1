/*
 * Shows the favourites menu with two entries. One entry starts the favourited-products list and
 * the other starts the favourited-merchants list; each tap only starts the next activity and
 * leaves this one on the back stack.
 */
package com.torvilor.weimai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.torvilor.weimai.R;
import com.torvilor.weimai.widget.swipe.app.SwipeBackActivity;

/**
 * 我的收藏：收藏的宝贝（FavProductActivity）、收藏的店铺（FavMerchantActivity）
 */
public class FavsActivity extends SwipeBackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_favs);
        // Both listeners build an explicit intent from this activity, so the target screens open
        // inside the app's own task.
        findViewById(R.id.fav_products).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(FavsActivity.this, FavProductActivity.class));
            }
        });
        findViewById(R.id.fav_merchants).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(FavsActivity.this, FavMerchantActivity.class));
            }
        });
        setTitleText("我的收藏");
        showBackButton();
    }
}
