package com.torvilor.weimai.activity;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.torvilor.weimai.R;
import com.torvilor.weimai.ui.BaseActivity;

public class TestActivity extends BaseActivity {

	ListView listView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_test);
		setTitleText("编辑故事");
		listView = (ListView) findViewById(R.id.lwb_content);
		listView.setOnTouchListener(new TestTouchListener(this));
		TextView head1 = new TextView(this);
		head1.setText("header1");
		TextView head2 = new TextView(this);
		head2.setText("header1");
		
		listView.addHeaderView(head1, null, true);
		listView.addHeaderView(head2, null, true);
		
		listView.setAdapter(new TestListAdapter(this));
		
		listView.setMinimumHeight(1999);
		
	}
	
}
