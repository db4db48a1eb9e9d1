/*
 * Shows a full-window choice between two text options; a tap reports the chosen option's text to
 * the listener and closes the dialog. A tap on the surrounding layout also closes it and clears
 * the stored choice without calling the listener.
 */
package com.torvilor.weimai.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvilor.weimai.R;

public class SexSelectDialog extends Dialog implements View.OnClickListener {
	
	/**
	 * Text of the last tapped option, or empty after a tap on the outer layout.
	 */
	private String selectedSex;
	private SexSelectListener listener;
	
	public interface SexSelectListener {
		public void onSexSelected(String sex);
	}
	
	public SexSelectDialog(Context context, SexSelectListener listener) {
		super(context, R.style.DefaultDialogTheme);
		this.listener = listener;
	}
	
	private TextView maleView;
	private TextView femaleView;
	private RelativeLayout selectSexLayout;

	/**
	 * These getters return null until onCreate has run, which happens when the dialog is first
	 * created or shown.
	 */
	public TextView getMaleView() {
		return maleView;
	}

	public TextView getFemaleView() {
		return femaleView;
	}

	public RelativeLayout getSelectSexLayout() {
		return selectSexLayout;
	}

	/**
	 * Every click, including unknown ids, ends in dismiss(); the listener is called before
	 * dismissal and only when non-null.
	 */
	@Override
	public void onClick(View view) {
	
		switch(view.getId()){
			case R.id.ry_select_sex:				
				selectedSex = "";				
				break;
			case R.id.tv_male:
			case R.id.tv_female:
				if(listener!=null)  {
					listener.onSexSelected(((TextView)view).getText().toString());
				}
				selectedSex = ((TextView)view).getText().toString();
				break;
			default:
				break;
		}
		this.dismiss();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_sex_select);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		
		selectSexLayout = (RelativeLayout)findViewById(R.id.ry_select_sex);
		selectSexLayout.setOnClickListener(this);
		
		maleView = (TextView) findViewById(R.id.tv_male);
		maleView.setOnClickListener(this);
		femaleView = (TextView) findViewById(R.id.tv_female);
		femaleView.setOnClickListener(this);

	}
}
