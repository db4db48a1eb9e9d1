/*
 * Only inflates act_income on a swipe-back activity; nothing else is set up here.
 */
package com.torvilor.weimai.activity;

import android.os.Bundle;

import com.torvilor.weimai.R;
import com.torvilor.weimai.widget.swipe.app.SwipeBackActivity;

/**
 * 收益界面
 */
public class IncomeActivity extends SwipeBackActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_income);
	}

}
