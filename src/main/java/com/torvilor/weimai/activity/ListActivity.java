/*
 * Shows the product list layout under a custom title bar and sets the list heading as its text.
 */
package com.torvilor.weimai.activity;

import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.torvilor.weimai.R;
import com.torvilor.weimai.ui.BaseActivity;

public class ListActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_list);
		
		TextView titleView=(TextView)this.findViewById(android.R.id.title);
		titleView.setText("商品列表");
	}
}
