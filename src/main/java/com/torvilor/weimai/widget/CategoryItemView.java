/*
 * Renders one product category row with its name and item count, and turns taps into actions.
 * Tapping the row opens the category editor for a result; tapping the delete icon asks for
 * confirmation, sends a delete request and reports the row position to a CateActionListener. bind
 * must run before any tap, because bindData and the click handlers read the cateInfo, position and
 * listener it stores.
 */
package com.torvilor.weimai.widget;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvilor.weimai.R;
import com.torvilor.weimai.activity.EditCategoryActivity;
import com.torvilor.weimai.dialog.CustomDialog;
import com.torvilor.weimai.dto.v4.ProductCateInfo;
import com.torvilor.weimai.net.acc.CateDelAcc;
import com.torvilor.weimai.net.http.WeimaiHttpResponseHandler;
import com.torvilor.weimai.net.requestparams.CateDelParams;
import com.torvilor.weimai.net.result.BaseApiResult;
import com.torvilor.weimai.net.result.FairyApiResult;
import com.torvilor.weimai.util.ToastUtils;

public class CategoryItemView extends FrameLayout {

	private TextView nameView;
	private TextView infoView;
	private ImageView delView;
	private ImageView rightView;
	private ProductCateInfo cateInfo;
	private CateActionListener listener;
	private int position;

	public CategoryItemView(Context context) {
		super(context);
		initViews();
	}

	private void initViews() {
		inflate(getContext(), R.layout.view_cate_info_item, this);
		setBackgroundColor(getResources().getColor(R.color.white));

		nameView = (TextView) findViewById(R.id.cate_name);
		infoView = (TextView) findViewById(R.id.cate_info);
		delView = (ImageView) findViewById(R.id.cate_del);
		rightView = (ImageView) findViewById(R.id.rightView);
		rightView.setOnClickListener(clickListener);
		delView.setOnClickListener(clickListener);
		// One listener serves the row, the delete icon and the right icon, and onClick tells them
		// apart by the view that was clicked.
		setOnClickListener(clickListener);
	}

	private void bindData() {
		nameView.setText(cateInfo.getName());
		infoView.setText("(" + cateInfo.getTotal() + "件商品)");
		updateDelVisibility();
	}

	/**
	 * The delete icon and the item count take turns, so exactly one of them is visible after each
	 * call, chosen by the category's isShowDel flag.
	 */
	private void updateDelVisibility() {
		if (cateInfo.isShowDel()) {
			delView.setVisibility(VISIBLE);
			infoView.setVisibility(GONE);
		} else {
			delView.setVisibility(GONE);
			infoView.setVisibility(VISIBLE);
		}
	}

	/**
	 * Sends the delete request for the bound category id. Success only shows a toast, and the row
	 * itself is not removed here.
	 */
	private void deleteCate() {
		CateDelParams params = new CateDelParams();
		params.setGroupid(cateInfo.getId());
		WeimaiHttpResponseHandler handler = new WeimaiHttpResponseHandler() {

			@Override
			public void onSuccess(BaseApiResult baseResult) {
				handleSuccess((FairyApiResult) baseResult);
			}

			@Override
			public void onFailure(int statusCode, BaseApiResult baseResult) {
				handleFailure(statusCode, (FairyApiResult) baseResult);
			}

			public void handleSuccess(FairyApiResult apiResult) {
				ToastUtils.showToast(getContext(), 0, "删除成功");
			}

			public void handleFailure(int statusCode, FairyApiResult apiResult) {
			}

		};

		new CateDelAcc(params, handler).access();
	}

	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Tapping the row body opens EditCategoryActivity with the category's name, id, source
			// flag 1 and position. The result comes back to the hosting Activity under request
			// code 10090, so the context must be an Activity.
			if (v == CategoryItemView.this) {
				Intent intent = new Intent(getContext(),EditCategoryActivity.class);
				intent.putExtra("CATE_NAME", cateInfo.getName());
				intent.putExtra("CATE_ID", cateInfo.getId());
				intent.putExtra("CATE_FROM", 1);
				intent.putExtra("CATE_POS", position);
				((Activity)getContext()).startActivityForResult(intent, 10090);
			} else if (v.getId() == R.id.cate_del) {
				// The delete icon asks for confirmation first. On OK the request is sent and the
				// listener gets the position straight away, without waiting for the server reply.
				// Taps on rightView match neither branch and do nothing here.
				CustomDialog dialog = new CustomDialog.CustomDialogBuilder(
						getContext())
						.setDescription(R.string.prompt_delete)
						.setMessage(R.string.prompt_del_title)
						.setPositiveButton(R.string.button_ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										deleteCate();
										if (listener != null) {
											listener.onSelect(position);
										}
									}
								}).create();
				dialog.show();
			}
		}
	};

	/**
	 * position and listener are stored even when info is null; in that case the views keep their
	 * previous content.
	 */
	public void bind(ProductCateInfo info, int position,CateActionListener listener) {
		this.position = position;
		this.listener = listener;
		if (info == null) {
			return;
		}
		cateInfo = info;
		bindData();
	}
	
	public void setRightView(int resId){
		rightView.setImageResource(resId);
	}
	
	public void setRightViewEnable(boolean isEnable){
		rightView.setEnabled(isEnable);
		rightView.setClickable(isEnable);
	}
}
