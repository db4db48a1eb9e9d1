/*
 * Shows the product management screen under a fixed title, with a back button in the title bar
 * that closes the activity.
 */
package com.torvilor.weimai.activity;

import android.os.Bundle;
import android.view.View;

import com.torvilor.weimai.R;
import com.torvilor.weimai.widget.swipe.app.SwipeBackActivity;

public class ShopProductsActivity extends SwipeBackActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_shop_products);
		View leftBack = findViewById(R.id.title_left_button);
		leftBack.setVisibility(View.VISIBLE);
		leftBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The outer class name is needed because plain `this` inside the anonymous
				// listener refers to the listener.
				ShopProductsActivity.this.finish();
			}
		});
		setTitleText("商品管理");
	}
}
