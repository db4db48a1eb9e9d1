/*
 * Lets the user fill in a return parcel's courier, tracking number, remark and optional photos for
 * the Order passed in the "feed_extra" extra, then reports them to the server. On start it fetches
 * the courier list for the order and builds a bottom wheel dialog from it; the courier row only
 * opens that dialog once the fetch has called showCompanyDialog. On commit, selected images are
 * uploaded one at a time through uploadImage, and only after the last upload succeeds is
 * submitExpress called with their joined URLs. The activity closes when the submission succeeds.
 */
package com.torvilor.weimai.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvilor.weimai.R;
import com.torvilor.weimai.adapter.ArrayWheelAdapter;
import com.torvilor.weimai.dialog.LoadingDialog;
import com.torvilor.weimai.dto.ItemImgDTO;
import com.torvilor.weimai.dto.v4.Order;
import com.torvilor.weimai.net.acc.DrawbackAddexpressAcc;
import com.torvilor.weimai.net.acc.ExpressListAcc;
import com.torvilor.weimai.net.acc.UploadImageAcc;
import com.torvilor.weimai.net.http.WeimaiHttpResponseHandler;
import com.torvilor.weimai.net.requestparams.DrawbackAddexpressParams;
import com.torvilor.weimai.net.requestparams.ExpressListParams;
import com.torvilor.weimai.net.requestparams.UploadImageParams;
import com.torvilor.weimai.net.result.CommonApiResult;
import com.torvilor.weimai.net.result.FairyApiResult;
import com.torvilor.weimai.ui.BaseActivity;
import com.torvilor.weimai.util.AppUtils;
import com.torvilor.weimai.util.DebugLog;
import com.torvilor.weimai.util.ToastUtils;
import com.torvilor.weimai.widget.FixedGridView;
import com.torvilor.weimai.widget.imageselect.CertImageAdapter;
import com.torvilor.weimai.widget.wheel.OnWheelScrollListener;
import com.torvilor.weimai.widget.wheel.WheelView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ExpressActivity extends BaseActivity {
	private RelativeLayout typeLayout;
	private ImageView typeArrow;
	private TextView typeContent;
	private EditText expressNumberEdit;
	private EditText remarkEdit;
	private FixedGridView picGrid;
	private TextView commitButton;
	protected LoadingDialog loadingDialog;
	private CertImageAdapter picPicker;
	private Order order;
	private Dialog wheelDialog;
	/**
	 * Built-in courier list; it stays in use when the list request fails, because onFailure builds
	 * the dialog from whatever this array holds.
	 */
	private String[] expressCompanies = new String[] { "顺丰", "宅急送", "申通", "中通", "韵达", "天天", "圆通", "汇通" };
	/**
	 * Snapshot of the picker's images taken at commit time; upload callbacks index into it and
	 * store each returned URL on its entry.
	 */
	private List<ItemImgDTO> selectedImages = new ArrayList<ItemImgDTO>();
	/**
	 * Set only by the dialog's confirm button, so it is still null if the user submits without
	 * choosing a courier.
	 */
	private String expressName;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Image-pick results are forwarded so the picker adapter can add the chosen photos to the
		// grid.
		picPicker.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		order = (Order) getIntent().getSerializableExtra("feed_extra");
		setContentView(R.layout.act_express);
		setTitleText("填写快递单号");
		findViewById(R.id.title_right_button).setVisibility(View.GONE);
		showBackButton();
		loadingDialog = new LoadingDialog(this);

		typeLayout = (RelativeLayout) findViewById(R.id.type_rv);
		typeArrow = (ImageView) findViewById(R.id.type_arrow);
		typeContent = (TextView) findViewById(R.id.type_content);
		expressNumberEdit = (EditText) findViewById(R.id.money_account);
		remarkEdit = (EditText) findViewById(R.id.annouce_content);
		picGrid = (FixedGridView) findViewById(R.id.grid_comment_pic);
		commitButton = (TextView) findViewById(R.id.drawback_commit);

		picPicker = new CertImageAdapter(this, picGrid);

		typeLayout.setOnClickListener(clickListener);
		commitButton.setOnClickListener(clickListener);
		loadExpressCompanies();
	}

	/**
	 * Asks the server for the couriers that apply to this order's id and, on success, copies the
	 * returned list over expressCompanies before building the dialog. If the response or its data
	 * is null, no dialog is built and tapping the courier row does nothing.
	 */
	private void loadExpressCompanies() {
		ExpressListParams arg = new ExpressListParams();
		arg.setOid(String.valueOf(order.getId()));
		WeimaiHttpResponseHandler<CommonApiResult<List<String>>> handler = new WeimaiHttpResponseHandler<CommonApiResult<List<String>>>() {
			@Override
			public void onSuccess(CommonApiResult<List<String>> data) {
				if (data != null && data.getData() != null) {
					int size = data.getData().size();
					expressCompanies = new String[size];
					for (int i = 0; i < size; i++) {
						expressCompanies[i] = data.getData().get(i);
					}
					showCompanyDialog();
				} else {
					System.out.println("gggggg  gone");
				}
			}

			@Override
			public void onFailure(int responseCode, CommonApiResult<List<String>> errorInfo) {
				System.out.println("gggggg  err");
				showCompanyDialog();
			}
		};
		new ExpressListAcc(arg, handler).access();
	}

	// Uploads the selected images one after another, then submits their joined URLs.
	private void uploadImage(final int i) {
		// i is the index of the image to upload now; each successful callback either starts i + 1
		// or, at the last index, submits, so uploads never overlap.
		ItemImgDTO item = selectedImages.get(i);
		UploadImageParams arg = new UploadImageParams();
		arg.setImgPath(item.getImg());
		WeimaiHttpResponseHandler<CommonApiResult<String>> handler = new WeimaiHttpResponseHandler<CommonApiResult<String>>() {
			@Override
			public void onSuccess(CommonApiResult<String> data) {
				if (data.getData() != null) {
					String img = data.getData();
					selectedImages.get(i).setUrl(img);
					int size = selectedImages.size();
					// Only the final image triggers submission; for example, with three images
					// whose URLs are a, b and c, the string sent is "a|b|c".
					if (size - 1 == i) {
						StringBuilder sb = new StringBuilder();
						for (int j = 0; j < size; j++) {
							sb.append(selectedImages.get(j).getUrl());
							if (j != size - 1) {
								sb.append("|");
							}
						}
						loadingDialog.dismiss();
						submitExpress(sb.toString());
					} else {
						uploadImage(i + 1);
					}
				}
			}

			@Override
			public void onFailure(int responseCode, CommonApiResult<String> errorInfo) {
				// A failed upload ends the chain, so images after this one are not uploaded and
				// nothing is submitted.
				ToastUtils.showToast(ExpressActivity.this, 0, "上传图片失败");
				loadingDialog.dismiss();
				DebugLog.log("777777     image failed");
			}
		};
		new UploadImageAcc(arg, handler).access();
	}

	private void submitExpress(String imageUrls) {
		DrawbackAddexpressParams arg = new DrawbackAddexpressParams();
		String remark = remarkEdit.getText().toString();
		// Remark and photo fields are sent only when non-empty; an empty imageUrls string from a
		// commit without images leaves express_pics unset.
		if (StringUtils.isNotEmpty(remark)) {
			arg.setExpress_remark(remark);
		}
		arg.setOid(String.valueOf(order.getId()));
		arg.setExpress(expressName);
		arg.setExpress_num(expressNumberEdit.getText().toString());
		if (StringUtils.isNotEmpty(imageUrls)) {
			arg.setExpress_pics(imageUrls);
		}
		WeimaiHttpResponseHandler<FairyApiResult> handler = new WeimaiHttpResponseHandler<FairyApiResult>() {
			@Override
			public void onSuccess(FairyApiResult data) {
				finish();
			}

			@Override
			public void onFailure(int responseCode, FairyApiResult errorInfo) {
				// pickMessage combines the fallback text with the server's error info for the
				// toast; the activity stays open so the user can retry.
				ToastUtils.showToast(ExpressActivity.this, 0, AppUtils.pickMessage("快递单号上报失败", errorInfo));

			}
		};
		new DrawbackAddexpressAcc(arg, handler).access();
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.type_rv:
				// wheelDialog is null until the courier list request has finished, so taps before
				// then are ignored.
				if (wheelDialog != null) {
					wheelDialog.show();
				}
				break;
			case R.id.drawback_commit:
				// The list is cleared and refilled from the picker on every commit, so images
				// removed since a previous attempt are not uploaded again.
				selectedImages.clear();
				selectedImages.addAll(picPicker.getImages());
				if (selectedImages == null || selectedImages.size() <= 0) {
					submitExpress("");
				} else {
					if (loadingDialog != null)
						loadingDialog.show();
					// Starts the sequential upload at the first image; the loading dialog stays up
					// until the last upload finishes or one fails.
					uploadImage(0);
				}
				break;
			}
		}

	};

	private void showCompanyDialog() {
		System.out.println("gggggg EXPRESS_COMPANY size" + expressCompanies.length);
		// A fresh dialog is created on each call, replacing any earlier one, and it uses the
		// current contents of expressCompanies.
		wheelDialog = new Dialog(this, R.style.DefaultDialogTheme);
		wheelDialog.setContentView(R.layout.dialog_wheel_picker);
		wheelDialog.getWindow().setWindowAnimations(R.style.MenuAnimation);
		wheelDialog.getWindow().setGravity(Gravity.BOTTOM);
		wheelDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		final WheelView wheelView = (WheelView) wheelDialog.findViewById(R.id.wheel_name);
		wheelView.setShadowColor(Color.WHITE, 0x00ffffff, 0x00ffffff);
		wheelView.setWheelBackground(R.color.white);
		wheelView.setWheelForeground(R.drawable.wheel_fg);
		wheelView.setVisibleItems(5);
		// The second ArrayWheelAdapter argument starts as 2, matching the initial
		// setCurrentItem(2) below.
		wheelView.setViewAdapter(new ArrayWheelAdapter(ExpressActivity.this, 2, expressCompanies));
		wheelView.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {

			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				// When scrolling stops, the adapter is rebuilt with the wheel's current index as
				// that same argument, keeping it in step with the selection.
				wheelView.setViewAdapter(new ArrayWheelAdapter(ExpressActivity.this,
						wheel.getCurrentItem(), expressCompanies));
			}
		});
		wheelDialog.findViewById(R.id.dialog_wheel_picker_right_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The confirmed courier is whatever entry the wheel rests on; with the built-in
				// list and no scrolling, this is index 2, the third entry.
				expressName = expressCompanies[wheelView.getCurrentItem()];
				typeContent.setText(expressName);
				wheelDialog.dismiss();
			}
		});
		wheelView.setCurrentItem(2);
	}
}
