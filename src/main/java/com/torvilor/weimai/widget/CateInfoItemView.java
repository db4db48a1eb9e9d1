/*
 * Shows one product category row with its name, up/down sort arrows and a delete button, and turns
 * taps into calls on a CateActionListener. setData stores the list size and the listener, then
 * binds the category: it sets the name and picks which arrows show from the category's sort
 * sequence. Deleting goes through a confirmation dialog first, and moves report an index derived
 * from the current sequence. setData must supply a non-null category before any tap, because the
 * click handler reads both cateInfo and listener.
 */
package com.torvilor.weimai.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvilor.weimai.R;
import com.torvilor.weimai.dialog.CustomDialog;
import com.torvilor.weimai.dto.v4.ProductCateInfo;

public class CateInfoItemView extends FrameLayout {

	private LinearLayout sortUpLayout;
	private LinearLayout sortDownLayout;
	private ImageView sortUpButton;
	private ImageView sortDownButton;
	private TextView nameView;
	private ImageView deleteButton;

	private int count;
	private ProductCateInfo cateInfo;
	private CateActionListener listener;

	/**
	 * One handler serves the delete icon, both arrows and the layouts around the arrows, and tells
	 * them apart by view id.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.cate_del) {
				new CustomDialog.CustomDialogBuilder(getContext()).setTitle(
						   R.string.prompt_cate_del_title)
				.setDescription(R.string.prompt_cate_delete)
				.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// onRemove fires only from the dialog's positive button, so dismissing the
						// dialog leaves the category in place.
						listener.onRemove(cateInfo);
					}
				}).create().show();
			} else if (v.getId() == R.id.sort_up
					|| v.getId() == R.id.sort_up_ly) {
				// Moving up reports sortSeq - 1 and moving down reports sortSeq itself; for a
				// category at sequence 3, up gives 2 and down gives 3.
				listener.onMove(cateInfo.getSortSeq() - 1);
			} else if (v.getId() == R.id.sort_down
					|| v.getId() == R.id.sort_down_ly) {
				listener.onMove(cateInfo.getSortSeq());
			}
		}
	};

	public CateInfoItemView(Context context) {
		super(context);
		initView();
	}
	
	private void initView() {
		inflate(getContext(), R.layout.view_cate_info_item2, this);
		setBackgroundColor(getResources().getColor(R.color.white));

		nameView = (TextView) findViewById(R.id.cate_name);
		sortUpLayout = (LinearLayout) findViewById(R.id.sort_up_ly);
		deleteButton = (ImageView) findViewById(R.id.cate_del);
		sortDownLayout = (LinearLayout) findViewById(R.id.sort_down_ly);
		sortUpButton = (ImageView) findViewById(R.id.sort_up);
		sortDownButton = (ImageView) findViewById(R.id.sort_down);

		sortUpButton.setOnClickListener(clickListener);
		deleteButton.setOnClickListener(clickListener);
		sortDownButton.setOnClickListener(clickListener);
		sortUpLayout.setOnClickListener(clickListener);
		sortDownLayout.setOnClickListener(clickListener);
	}

	private void bindData() {
		nameView.setText(cateInfo.getName());
		updateSortButtons();
	}

	private void updateSortButtons() {
		// The zero check runs first, so in a single-item list (count 1, sequence 0) the up arrow
		// is hidden and the down arrow stays visible.
		if (cateInfo.getSortSeq() == 0) {
			sortDownButton.setVisibility(VISIBLE);
			sortUpButton.setVisibility(GONE);
		} else if (cateInfo.getSortSeq() == count - 1) {
			sortDownButton.setVisibility(GONE);
			sortUpButton.setVisibility(VISIBLE);
		} else {
			sortDownButton.setVisibility(VISIBLE);
			sortUpButton.setVisibility(VISIBLE);
		}
	}

	public void setData(ProductCateInfo cateInfo, int count, CateActionListener listener) {
		this.count = count;
		this.listener = listener;

		// A null category only updates count and listener, and the name and arrows bound earlier
		// stay on screen.
		if (cateInfo != null) {
			this.cateInfo = cateInfo;
			bindData();
		}
	}
}
