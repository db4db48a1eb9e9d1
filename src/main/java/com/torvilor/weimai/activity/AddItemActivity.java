/*
 * Offers two ways to add a product: each choice opens its own screen, ItemActivityV2 or
 * MarketActivityV2, and finishes this one, while the title-bar back button just finishes it.
 */
package com.torvilor.weimai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torvilor.weimai.R;
import com.torvilor.weimai.ui.BaseActivity;

public class AddItemActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_add_item);
		setTitleText("添加商品");
		TextView leftView = (TextView) findViewById(R.id.title_left_button);
		leftView.setVisibility(View.VISIBLE);
		leftView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		findViewById(R.id.my_item).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(AddItemActivity.this, ItemActivityV2.class));
				// Finishing right after the start means going back from the opened screen skips
				// this menu.
				finish();
			}
		});
		findViewById(R.id.market_item).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(AddItemActivity.this, MarketActivityV2.class));
				finish();
			}
		});
	}

}
