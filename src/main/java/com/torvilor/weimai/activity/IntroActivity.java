/*
 * Shows the act_intro page on a swipe-back activity, makes the title bar's left button visible as
 * a close button, and sets the title text.
 */
package com.torvilor.weimai.activity;

import android.os.Bundle;
import android.view.View;

import com.torvilor.weimai.R;
import com.torvilor.weimai.widget.swipe.app.SwipeBackActivity;

public class IntroActivity extends SwipeBackActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_intro);
		View leftBtn = findViewById(R.id.title_left_button);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setTitleText("产品简介");
	}

}
