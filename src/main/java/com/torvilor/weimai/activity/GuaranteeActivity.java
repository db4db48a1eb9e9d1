/*
 * Shows one of three guarantee settings, chosen by the "type" extra (0, 1 or 2), starting from the
 * flags passed as "g1", "g2" and "g3". The check box flips the flag that belongs to the current
 * type, and the return flag is tied to the trade flag. On types other than 0 the "完成" button runs
 * submit, which sends all three flags to ShopService. On success it broadcasts them, returns "g2"
 * to the caller and closes.
 */
package com.torvilor.weimai.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.torvilor.weimai.R;
import com.torvilor.weimai.app.MessageHandler;
import com.torvilor.weimai.service.ShopService;
import com.torvilor.weimai.util.AppEvent;
import com.torvilor.weimai.util.UserPrefs;
import com.torvilor.weimai.widget.swipe.app.SwipeBackActivity;

import java.util.HashMap;

public class GuaranteeActivity extends SwipeBackActivity{

	private int type;
	private boolean guaranteeTrade;
	private boolean guaranteeReturn;
	private boolean guaranteeShipping;
	private CheckBox switchButton;
	private TextView statusView;
	private void submit(){
		// Keys "1", "2" and "3" carry trade, return and shipping as 1 or 0; for example trade on,
		// return off and shipping on gives {1=1, 2=0, 3=1}.
		final HashMap<String, Integer> params = new HashMap<String, Integer>();
		params.put("1", guaranteeTrade?1:0);
		params.put("2", guaranteeReturn?1:0);
		params.put("3", guaranteeShipping?1:0);
		MessageHandler messageHandler = new MessageHandler() {
			
			@Override
			public void onMessageReceived(Message msg) {
				// The map is broadcast with marker 7, then a separate result intent carries only
				// "g2" back with RESULT_OK before finishing. onMessageError does nothing, so the
				// screen stays open on failure.
				Intent intent = new Intent();
				intent.setAction("com.torvilor.weimai.action.appevent");
				intent.putExtra("term", params);
				intent.putExtra(AppEvent.Marker.class.getName(), 7);
				sendBroadcast(intent);
				intent = new Intent();
				intent.putExtra("g2", guaranteeReturn);
				setResult(Activity.RESULT_OK,intent);
				finish();
			}
			
			@Override
			public void onMessageError(Message msg) {
				
			}
		};
		ShopService.setTermsOfService(messageHandler, UserPrefs.getUserId(), UserPrefs.getUserToken(), params);
	}
	@Override
	protected void onCreate(Bundle aSavedInstanceState) {
		super.onCreate(aSavedInstanceState);
		setContentView(R.layout.act_guarantee);
		TextView title = ((TextView)findViewById(R.id.guarantee_title));
		TextView content = ((TextView)findViewById(R.id.guarantee_content));
		switchButton = ((CheckBox)findViewById(R.id.switch_button));
		statusView = ((TextView)findViewById(R.id.guarantee_status));
		// A missing extra gives -1, which matches no case below, so the title and views keep their
		// layout state.
		type = getIntent().getIntExtra("type", -1);
		guaranteeTrade = getIntent().getBooleanExtra("g1", false);
		guaranteeReturn = getIntent().getBooleanExtra("g2", false);
		guaranteeShipping = getIntent().getBooleanExtra("g3", false);
		switch (type) {
		case 0:
			setTitleText("担保交易");
			title.setText("担保交易");
			content.setText("针对自有商品的担保交易，是指优店替买卖双方暂时保管货款，直到买家确认收货，才将货款打给卖家的安全交易服务。\n\n开通担保交易后，会向买家同时提供“担保交易”和“直接付款”两种付款方式，买家可以选择任意一种进行交易。\n\n对于选择担保交易的订单，该笔收入会被暂时冻结。在买家确认收货后，该收入自动解冻并进入卖家的可提现账户。如果卖家发货后7个自然日内，买家没有确认收货，且没有提出退款或投诉申请，优店将会在7个自然日截止时，自动帮买家确认收货。");
			content.setVisibility(View.VISIBLE);
			switchButton.setVisibility(View.GONE);
			statusView.setVisibility(View.VISIBLE);
			break;
		case 1:
			setTitleText("7天无理由退换货");
			title.setText("7天无理由退换货");
			content.setText("针对自有商品的7天无理由退换货保障，是指卖家承诺在买家确认收货7天内，可以在符合条件的情况下退换货。开通7天无理由退换货，必须首先开通担保交易。\n\n对于7天无理由退换货的订单，该笔收入将会在买家确认收货后，继续被冻结7个自然日才能提现。在此期间如果给买家退款，将会从冻结金额中减去退款金额。\n\n对于开通期间已产生的订单，在卖家关闭服务后，仍需按照7天无理由退换货规则处理。");
			content.setVisibility(View.VISIBLE);
			switchButton.setVisibility(View.VISIBLE);
			statusView.setVisibility(View.GONE);
			switchButton.setChecked(guaranteeReturn);
			break;
		// Type 2 sets no content text and falls into default, which only breaks.
		case 2:
			setTitleText("邮费设置");
			title.setText("邮费设置");
			switchButton.setVisibility(View.VISIBLE);
			statusView.setVisibility(View.GONE);
			switchButton.setChecked(guaranteeShipping);
		default:
			break;
		}
		
		// A CheckBox toggles itself before this listener runs, so each branch either sets the box
		// to the updated flag or calls toggle() to undo the click when the change is refused.
		switchButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch (type) {
				case 0:
					// With both trade and return on, turning trade off needs confirmation because
					// it also clears return; the break below keeps the plain flip from running.
					if (guaranteeTrade&&guaranteeReturn){
						new AlertDialog.Builder(GuaranteeActivity.this).setTitle("关闭担保交易").
						setMessage("关闭担保交易，会同时关闭7天无理由退换货。是否关闭？").
						setPositiveButton("确认", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								guaranteeTrade = false;
								guaranteeReturn = false;
								switchButton.setChecked(guaranteeTrade);
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Cancel leaves the flags alone and flips the box back to match
								// them.
								switchButton.toggle();
							}
						}).show();
						break;
					}
					guaranteeTrade = guaranteeTrade?false:true;
					switchButton.setChecked(guaranteeTrade);
					break;
				case 1:
					// Return can be switched on only while trade is on; with both off, a toast
					// shows and the box reverts, so trade false and return false leaves both
					// false.
					if (!guaranteeTrade&&!guaranteeReturn){
						Toast.makeText(GuaranteeActivity.this, "开通7天无理由退换货，必须首先开通担保交易！", Toast.LENGTH_SHORT).show();
						switchButton.toggle();
						break;
					}
					guaranteeReturn = guaranteeReturn?false:true;
					switchButton.setChecked(guaranteeReturn);
					break;
				case 2:
					guaranteeShipping = guaranteeShipping?false:true;
					switchButton.setChecked(guaranteeShipping);
				default:
					break;
				}
			}
		});
		TextView titleLeftButton = ((TextView)findViewById(R.id.title_left_button));
		titleLeftButton.setVisibility(View.VISIBLE);
		titleLeftButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView titleRightButton = ((TextView)findViewById(R.id.title_right_button));
		// Type 0 gets no done button, so that screen never calls submit.
		if (type == 0){
			titleRightButton.setVisibility(View.GONE);
		}
		else{
			titleRightButton.setText("完成");
			titleRightButton.setVisibility(View.VISIBLE);
			titleRightButton.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					submit();
				}
			});
		}
		
	}
	
}
