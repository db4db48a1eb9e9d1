/*
 * Shows a test list screen: a ListView with two TextView headers above 30 generated rows, plus a
 * touch listener that logs each touch event without consuming it.
 */
package com.torvilor.weimai.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
		
		// Headers are added before setAdapter, which older ListView versions require; they push
		// adapter rows down, so adapter row 0 sits at list position 2.
		listView.addHeaderView(head1, null, true);
		listView.addHeaderView(head2, null, true);
		
		listView.setAdapter(new TestListAdapter(this));
		
		listView.setMinimumHeight(1999);
		
	}
	

	/**
	 * 测试用的列表数据：30 行编号文字
	 */
	static class TestListAdapter extends BaseAdapter {
		private final TestActivity activity;

		TestListAdapter(TestActivity activity) {
			this.activity = activity;
		}

		@Override
		public int getCount() {
			// Fixed size; getItem names the rows item0 to item29.
			return 30;
		}

		@Override
		public Object getItem(int position) {
			return "item" + position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses convertView when it is already a TextView and only creates a new one
			// otherwise, so scrolling does not make a view per row.
			TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(activity);
			view.setText((String) getItem(position));
			return view;
		}
	}

	/**
	 * 打印触摸事件，不拦截
	 */
	static class TestTouchListener implements View.OnTouchListener {
		private final TestActivity activity;

		TestTouchListener(TestActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// getAction is logged raw, so on multi-touch the pointer index bits are part of the
			// number.
			Log.d(activity.getClass().getSimpleName(), "touch action " + event.getAction() + " y " + event.getY());
			// Returning false leaves the event to the ListView, so scrolling and clicks still
			// work.
			return false;
		}
	}
}
