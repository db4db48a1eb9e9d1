/*
 * Shows one order's refund request and the actions available for it. It takes the Order from the
 * "feed_extra" extra, then requests the refund detail using the order id and refund id. When the
 * detail arrives, bindDetail fills the text fields, the progress trace and the evidence picture
 * list. It also decides which action buttons show, based on refund type and status. Taps go
 * through onClick: cancel (after confirmation), re-apply, enter the waybill, copy the refund
 * number, dial or chat with the seller, or toggle the trace.
 */
package com.torvilor.weimai.activity;

import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torvilor.weimai.R;
import com.torvilor.weimai.dialog.CustomDialog;
import com.torvilor.weimai.dto.ItemImgDTO;
import com.torvilor.weimai.dto.v4.DrawbackDetail;
import com.torvilor.weimai.dto.v4.Order;
import com.torvilor.weimai.net.acc.DrawbackCancelAcc;
import com.torvilor.weimai.net.acc.DrawbackDetailAcc;
import com.torvilor.weimai.net.http.WeimaiHttpResponseHandler;
import com.torvilor.weimai.net.requestparams.DrawbackCancelParams;
import com.torvilor.weimai.net.requestparams.DrawbackDetailParams;
import com.torvilor.weimai.net.result.BaseApiResult;
import com.torvilor.weimai.net.result.CommonApiResult;
import com.torvilor.weimai.net.result.FairyApiResult;
import com.torvilor.weimai.util.AppUtils;
import com.torvilor.weimai.util.DebugLog;
import com.torvilor.weimai.util.ToastUtils;
import com.torvilor.weimai.widget.DrawbackTraceItemView;
import com.torvilor.weimai.widget.piclist.PicListAdapter;
import com.torvilor.weimai.widget.swipe.app.SwipeBackActivity;

import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.List;

public class OrderDrawbackDetailActivity extends SwipeBackActivity implements View.OnClickListener{

	private Order order;
	/**
	 * Stays null until the detail request succeeds, which is why several click branches check it
	 * first.
	 */
	private DrawbackDetail drawbackDetail;
	private TextView dialView,sellerChatView;
	private TextView copyInfoView;
	private TextView statusView,priceView,typeView,salePriceView,reasonView,announceView,certTitleView,numView,timeView,backView,applyView,numEditView;
	private HListView certList;
	private LinearLayout traceLayout;
	private PicListAdapter certAdapter;
	private RelativeLayout operatorsBar;
	protected List<ItemImgDTO> itemImages = new ArrayList<ItemImgDTO>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		order = (Order) getIntent().getSerializableExtra("feed_extra");
		setContentView(R.layout.act_order_drawback_detail);
		TextView tv = (TextView) findViewById(R.id.webViewTitle);
		tv.setText("退款详情");
		findViewById(R.id.title_left_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goBack(v);

			}
		});

		initViews();
		// Views must be looked up before the request starts, because the success callback writes
		// to them through bindDetail.
		loadDrawbackDetail();
	}

	private void loadDrawbackDetail() {
		DrawbackDetailParams params = new DrawbackDetailParams();
		params.setOid(String.valueOf(order.getId()));
		params.setRefund_id(order.getRefund_id());
		
		// The handler casts generic results to CommonApiResult. Only a success with non-null data
		// binds the screen; failure is ignored, leaving the views empty.
		WeimaiHttpResponseHandler handler = new WeimaiHttpResponseHandler() {

			public void handleDetailResult(CommonApiResult<DrawbackDetail> result) {
				if (result != null && result.getData() != null) {
					drawbackDetail = result.getData();
					bindDetail();
				} else {
					System.out.println("gggggg  nulllllll");
				}
			}

			public void handleDetailFailure(int code, CommonApiResult<DrawbackDetail> result) {

			}

			@Override
			public void onFailure(int code, BaseApiResult result) {
				handleDetailFailure(code, (CommonApiResult) result);
			}

			@Override
			public void onSuccess(BaseApiResult result) {
				handleDetailResult((CommonApiResult) result);
			}
		};

		new DrawbackDetailAcc(params, handler).access();
	}

	

	/**
	 * Below API 11 it uses the older text-only ClipboardManager; from API 11 on it stores a
	 * plain-text ClipData labelled "item_copy". Both paths then show the same "copied" toast.
	 */
	private void copyToClipboard(String content) {

		// 剪切板Copy
		if (AppUtils.getSdkVersion() < 11) {
			ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			cmb.setText(content);
		} else {
			android.content.ClipboardManager cmb = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clipData = ClipData.newPlainText("item_copy", content);
			cmb.setPrimaryClip(clipData);
		}
		Toast.makeText(getApplicationContext(), "信息已复制", Toast.LENGTH_LONG).show();

	}
	 /**
	  * Every action view, including the status text, reports clicks to this activity's onClick.
	  * The picture adapter is bound to the horizontal evidence list here, so bindDetail only has
	  * to supply pictures.
	  */
	 private void initViews(){
		
		 certList = (HListView) findViewById(R.id.drawable_cert);
		 statusView = (TextView) findViewById(R.id.drawable_status);
		 priceView = (TextView) findViewById(R.id.drawable_price);
		 typeView = (TextView) findViewById(R.id.drawable_type);
		 salePriceView = (TextView) findViewById(R.id.drawable_sprice);
		 reasonView = (TextView) findViewById(R.id.drawable_reason);
		 announceView = (TextView) findViewById(R.id.drawable_annouce);
		 certTitleView = (TextView) findViewById(R.id.drawable_cert_title);
		 numView = (TextView) findViewById(R.id.drawable_num);
		 timeView = (TextView) findViewById(R.id.drawable_time);
		 traceLayout = (LinearLayout) findViewById(R.id.drawback_trace);
		 dialView = (TextView) findViewById(R.id.tv_contact_dial);
		 sellerChatView = (TextView) findViewById(R.id.tv_contact_seller);
		 copyInfoView = (TextView) findViewById(R.id.copy_info);
		 backView = (TextView) findViewById(R.id.drawable_back);
		 applyView = (TextView) findViewById(R.id.drawable_apply);
		 numEditView = (TextView) findViewById(R.id.drawable_num_edit);
		 operatorsBar = (RelativeLayout) findViewById(R.id.ry_operaters_bar);
		 dialView.setOnClickListener(this);
		 sellerChatView.setOnClickListener(this);
		 copyInfoView.setOnClickListener(this);
		 statusView.setOnClickListener(this);
		 backView.setOnClickListener(this);
		 applyView.setOnClickListener(this);
		 numEditView.setOnClickListener(this);
		 certAdapter = new PicListAdapter(this, certList, true);
	 }
	 
	/**
	 * Maps coded fields to text using DrawbackActivity's tables. For example, reason 3 shows
	 * reasonTexts[2] and type 2 shows typeTexts[1]. Codes outside 1–5 for reason or 1–2 for type
	 * show "未选择".
	 */
	private void bindDetail(){
		priceView.setText("退款金额："+"\u00a5"+drawbackDetail.getRefund_info().getTotal_fee());
		salePriceView.setText("\u00a5"+drawbackDetail.getRefund_info().getTotal_fee());
		statusView.setText(Order.OrderRefuseStatus.getStatusStr(drawbackDetail.getRefund_info().getRefund_status()));
		timeView.setText(drawbackDetail.getRefund_info().getRequest_time());
		numView.setText(drawbackDetail.getRefund_info().getRefund_sn());
		announceView.setText(drawbackDetail.getRefund_info().getRemark());
		if(drawbackDetail.getRefund_info().getReason() >= 1 && drawbackDetail.getRefund_info().getReason() <= 5){
			reasonView.setText(DrawbackActivity.reasonTexts[drawbackDetail.getRefund_info().getReason() - 1]);
		}else{
			reasonView.setText("未选择");
		}
		if (drawbackDetail.getRefund_info().getType() >= 1 && drawbackDetail.getRefund_info().getType() <= 2) {
			typeView.setText(DrawbackActivity.typeTexts[drawbackDetail.getRefund_info().getType() - 1]);
		} else {
			typeView.setText("未选择");
		}
		//refresh traceLayout
		traceLayout.removeAllViews();
		for(int i=0;i<drawbackDetail.getRefund_info().getProcess().size();i++){
			DrawbackTraceItemView item = new DrawbackTraceItemView(this);
			item.setTag(drawbackDetail.getRefund_info().getProcess().size());
			item.setTrace(drawbackDetail.getRefund_info().getProcess().get(i), i);
			traceLayout.addView(item);
		}
		
		//init certlist
		if(drawbackDetail.getRefund_info() != null){
			// Pictures are only replaced when the list is non-null, so a missing list leaves
			// whatever the adapter already held.
			if(drawbackDetail.getRefund_info().getApply_pics() != null){
				certAdapter.setPics(drawbackDetail.getRefund_info().getApply_pics());
			}
		}
		// Status above 5 hides every action. Otherwise, refund-only (type 1) never shows the
		// waybill button and hides the whole bar from status 3. For return-and-refund at status 3,
		// re-apply is hidden and only cancel and the waybill button remain. At status 4 or 5, only
		// cancel remains.
		if(drawbackDetail.getRefund_info().getRefund_status() > 5){
			backView.setVisibility(View.GONE);
			applyView.setVisibility(View.GONE);
			numEditView.setVisibility(View.GONE);	
			operatorsBar.setVisibility(View.GONE);
		}else{
			operatorsBar.setVisibility(View.VISIBLE);
			backView.setVisibility(View.VISIBLE);
			applyView.setVisibility(View.VISIBLE);
			numEditView.setVisibility(View.VISIBLE);
			if(drawbackDetail.getRefund_info().getType() == 1){
				//仅退款
				numEditView.setVisibility(View.GONE);
				if(drawbackDetail.getRefund_info().getRefund_status() >= 3){
					operatorsBar.setVisibility(View.GONE);
				}
			}else{
				//退货退款
				if(drawbackDetail.getRefund_info().getRefund_status() >= 3){
					applyView.setVisibility(View.GONE);
				}
				DebugLog.log("yyyyyyyyy   "+drawbackDetail.getRefund_info().getRefund_status());
				
				if(drawbackDetail.getRefund_info().getRefund_status() >= 4 || drawbackDetail.getRefund_info().getRefund_status() < 3){
					numEditView.setVisibility(View.GONE);
				}
				if(drawbackDetail.getRefund_info().getRefund_status() >= 7){
					operatorsBar.setVisibility(View.GONE);
				}
			}
		}
	}
	 
	 private void toggleTrace(){
		 // The status view's tag acts as the expand flag. "max" means the trace is showing, so a
		 // tap hides it and stores "min"; any other tag shows it and stores "max".
		 if(statusView.getTag().equals("max")){
			statusView.setTag("min");
			traceLayout.setVisibility(View.GONE);
		 }else{
			statusView.setTag("max");
			traceLayout.setVisibility(View.VISIBLE);
		 }
	 }
	 
	 /**
	  * The cancel request is sent only from the positive button; dismissing the dialog sends
	  * nothing.
	  */
	 private void confirmCancel(){
		 CustomDialog.CustomDialogBuilder cb = new CustomDialog.CustomDialogBuilder(this)
		 .setMessage("remove") 
		 .setDescription("确定要取消退款？") 
		 .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {

		 @Override
		 public void onClick(DialogInterface dialog, int which) {
		 cancelDrawback();
		 }
		 },Color.parseColor("#18B4F0")); 
		 Dialog dialog = cb.create();
		 dialog.show();
	 }
	 
	 /**
	  * Cancels using only the order id. Success and failure each show a toast, with the failure
	  * text chosen by AppUtils.pickMessage from the fallback message and the result. The screen is
	  * not reloaded afterwards.
	  */
	 private void cancelDrawback(){
		 DrawbackCancelParams params = new DrawbackCancelParams();
		 params.setOid(String.valueOf(order.getId()));
		 WeimaiHttpResponseHandler handler = new WeimaiHttpResponseHandler() {
			
			public void handleCancelResult(FairyApiResult result) {
				 ToastUtils.showToast(OrderDrawbackDetailActivity.this, Toast.LENGTH_SHORT, "取消退款成功");
			}
			
			public void handleCancelFailure(int code, FairyApiResult result) {
				ToastUtils.showToast(OrderDrawbackDetailActivity.this, Toast.LENGTH_SHORT, AppUtils.pickMessage("取消退款失败", result));
			}

			@Override
			public void onFailure(int code, BaseApiResult result) {
				handleCancelFailure(code, (FairyApiResult) result);
			}

			@Override
			public void onSuccess(BaseApiResult result) {
				handleCancelResult((FairyApiResult) result);
			}
		 };
		 new DrawbackCancelAcc(params, handler).access();
	 }

	 /**
	  * Passes both the order and the current detail to the refund form, then finishes so this
	  * screen is not left behind it on the back stack.
	  */
	 private void goToDrawback(){
		 Intent intent = new Intent(OrderDrawbackDetailActivity.this, DrawbackActivity.class);
		 intent.putExtra("ORDER_INFO", order);
		 intent.putExtra("DRAWBACK_INFO", drawbackDetail);
		 startActivity(intent);
		 finish();
	 }
	 
	 private void goToExpress(){
		 Intent intent = new Intent(this, ExpressActivity.class); 
		 intent.putExtra("feed_extra",order);
		 startActivity(intent);
	 }
	 
	 
	public void goBack(View view) {
		finish();
	}

	@Override
	public void onClick(View v) {
		// Branches that read drawbackDetail skip when it is still null, meaning the detail has not
		// loaded yet.
		switch (v.getId()) {
		case R.id.copy_info:
			if(drawbackDetail != null)
				copyToClipboard(drawbackDetail.getRefund_info().getRefund_sn());
			break;
		case R.id.tv_contact_dial:
			if(drawbackDetail != null)
				startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + drawbackDetail.getMerchant().getTel())));
			break;

		case R.id.tv_contact_seller:
			if(drawbackDetail == null)
				break;
			Intent intent = new Intent(this, ChatRoomAcitivty.class);
			intent.putExtra("id", drawbackDetail.getMerchant().getSeller_uid());
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
			
		case R.id.drawable_status:
			 toggleTrace();
			  break;
			  
		case R.id.drawable_back:
			confirmCancel();
			break;
		case R.id.drawable_apply:
			goToDrawback();
			break;
		case R.id.drawable_num_edit:
			if(drawbackDetail == null)
				break;
			// Only type 2 (return and refund) needs a waybill; other types just get a toast saying
			// none is needed.
			if(drawbackDetail.getRefund_info().getType() == 2){
				goToExpress();					  
			}else{
				ToastUtils.showToast(OrderDrawbackDetailActivity.this, "仅退款无需填运单信息");
			}
			break;
		default:
			break;
		}
	}
}
