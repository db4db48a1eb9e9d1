/*
 * Lets the user enter bank card details and submit them through IncomeService. onCreate fills the
 * form from intent extras and builds a bottom wheel-picker dialog over BANK_NAMES for choosing the
 * bank. It wires both the title-bar save button and the in-page save button to submitBindCard.
 * submitBindCard checks the fields, shows the loading dialog and calls fillBankCard or
 * saveBankCard depending on the "source" extra, with BindCallback as the handler. BindCallback
 * closes the dialog and finishes the activity on success, or shows an error toast on failure.
 */
package com.torvilor.weimai.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.torvilor.weimai.R;
import com.torvilor.weimai.app.MessageHandler;
import com.torvilor.weimai.ui.BaseActivity;
import com.torvilor.weimai.util.ToastUtils;
import com.torvilor.weimai.util.UserPrefs;
import com.torvilor.weimai.service.IncomeService;
import com.torvilor.weimai.widget.LoadingDialog;
import com.torvilor.weimai.widget.wheel.WheelView;
import com.torvilor.weimai.widget.wheel.OnWheelScrollListener;
import com.torvilor.weimai.widget.wheel.adapters.AbstractWheelAdapter;

public class BindBankCardActivity extends BaseActivity {

	/**
	 * Order matters here. The wheel's position is an index into this array, and both the adapter
	 * and the picker's confirm button read names from it by that index. None of the entries
	 * contains a comma, so a chosen name keeps the comma-joined bank string splittable.
	 */
	private static final String[] BANK_NAMES = {"中国银行", "中国工商银行", "中国建设银行", "中国农业银行",
			"中国民生银行", "中国邮政储蓄银行", "中国光大银行", "广发银行", "交通银行", "招商银行",
			"平安银行", "北京银行", "华夏银行", "中信银行", "杭州银行", "上海银行", "厦门银行",
			"青岛银行", "青海银行", "新韩银行", "渤海银行", "鞍山银行", "兴业银行", "重庆银行",
			"龙江银行", "沧州银行", "郑州银行", "苏州银行", "南昌银行", "吉林银行",
			"阜新银行", "温州市商业银行", "商丘市商业银行", "泰安市商业银行", "浙江泰隆商业银行",
			"北京农村商业银行", "浙江稠州商业银行", "广西壮族自治区农村信用社联合社", "浦发银行",
			"内蒙古银行", "广东南粤银行", "桂林银行", "宁波东海银行", "广州银行", "晋商银行",
			"承德银行", "河北银行", "上饶银行", "莱商银行", "柳州银行", "德阳银行",
			"南京银行", "宁夏银行", "江苏银行", "重庆农村商业银行", "东莞农村商业银行",
			"张家港农村商业银行", "威海市商业银行", "贵阳银行", "开封市商业银行",
			"湖北省农村信用合作联社", "广西北部湾银行", "福建海峡银行",
			"吉林省农村信用社联合社", "浙江省农村信用社联合社", "中银富登村镇银行 ",
			"鄞州银行", "齐商银行", "赣州银行", "烟台银行", "恒丰银行", "东莞银行",
			"大连银行", "天津银行", "台州银行", "浙商银行", "外换银行", "昆山农村商业银行",
			"深圳农村商业银行", "张家口市商业银行", "宁夏黄河农村商业银行", "晋城银行",
			"上海农商银行", "云南省农村信用社", "哈尔滨银行", "韩国企业银行",
			"山东省农村信用社联合社", "嘉兴市商业银行", "西安银行 ", "日照银行",
			"包商银行", "营口银行", "邯郸银行", "临商银行", "汉口银行", "兰州银行",
			"德州银行", "富滇银行", "济宁银行", "攀枝花市商业银行", "常熟农村商业银行",
			"东营银行", "浙江民泰商业银行", "南阳市商业银行", "广州农村商业银行",
			"安徽省农村信用社", "海南省农村信用社", "天津农村合作银行", "葫芦岛银行",
			"友利银行", "广东华兴银行", "三门峡银行", "邢台银行", "锦州银行", "昆仑银行",
			"长沙银行", "绍兴银行", "洛阳银行", "徽商银行", "韩亚银行", "潍坊银行",
			"宁波银行", "乌鲁木齐市商业银行", "漯河市商业银行", "绵阳市商业银行",
			"湖州银行", "吴江农村商业银行", "顺德农商银行", "江苏省农村信用社联合社",
			"福建省农村信用社联合社", "鄂尔多斯银行", "长安银行", "珠海华润银行", "泉州银行"};

	private EditText bankCardView;
	private EditText bankCardConfirmView;
	private EditText bankRegionView;
	private EditText bankSubbranchView;
	/**
	 * Read from the "source" extra, with 2 as the default. A value of 1 submits through
	 * fillBankCard with the real name and identity, and 2 submits through saveBankCard.
	 */
	private int bindType;

	private LoadingDialog loadingDialog;
	private TextView bankNameView;
	private Dialog bankDialog;
	private BindCallback bindCallback = new BindCallback();

	/**
	 * Every row is drawn grey and only the row at selectedIndex is drawn black. The index is fixed
	 * when the adapter is built, so a new adapter is set after each scroll to move the highlight.
	 */
	private class BankWheelAdapter extends AbstractWheelAdapter {

		private int selectedIndex;

		protected BankWheelAdapter(Context context, int selectedIndex) {
			super(context, R.layout.view_wheel, 0);
			setItemTextResource(R.id.wheel_val);
			this.selectedIndex = selectedIndex;
		}

		@Override
		public int getItemsCount() {
			return BANK_NAMES.length;
		}

		@Override
		public View getItemView(int index, View cachedView, ViewGroup parent) {
			// Each row is set grey before the check, so black is left only on the row whose index
			// equals selectedIndex.
			View view = super.getItemView(index, cachedView, parent);
			((TextView) view.findViewById(R.id.wheel_val)).setTextColor(getResources().getColor(R.color.tab_gray));
			if(selectedIndex == index) {
				((TextView) view.findViewById(R.id.wheel_val)).setTextColor(getResources().getColor(R.color.text_color_black));
			}
			return view;
		}

		@Override
		protected CharSequence getItemText(int index) {
			return BANK_NAMES[index];
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_bind_bank_card_v2);

		// Both values are captured by the two save listeners, and submitBindCard forwards them
		// only when bindType is 1.
		final String realName = getIntent().getStringExtra("realName");
		final String identity = getIntent().getStringExtra("identity");


		((TextView)findViewById(android.R.id.title)).setText("绑定银行卡");
		findViewById(R.id.title_left_button).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView)findViewById(R.id.title_right_button)).setText(R.string.save);
		findViewById(R.id.title_right_button).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				submitBindCard(realName, identity);
			}
		});

		bindType = getIntent().getIntExtra("source", 2);
		// Back presses and outside touches cannot close it, so it stays up until BindCallback
		// dismisses it.
		loadingDialog = new LoadingDialog(this, 1, true);
		loadingDialog.setCancelable(false);
		loadingDialog.setCanceledOnTouchOutside(false);

		bankNameView = (TextView)findViewById(R.id.bank_name);
		bankCardView = (EditText)findViewById(R.id.bank_card);
		bankCardConfirmView = (EditText)findViewById(R.id.bank_card_confirm);
		bankRegionView = (EditText)findViewById(R.id.bank_region);
		bankSubbranchView = (EditText)findViewById(R.id.bank_subbranch);

		String cardNo = getIntent().getStringExtra("bankCard");
		if(!TextUtils.isEmpty(cardNo)) {
			bankCardView.setText(cardNo);
		}
		// bank is stored as "name,region,subbranch"
		String bank = getIntent().getStringExtra("bank");
		if(!TextUtils.isEmpty(bank)) {
			// Reverses the format built in submitBindCard. The first part always fills the bank
			// name, while region and subbranch are filled only when there are at least three
			// parts; for example "A,B" sets just the name.
			String[] bankInfo = bank.split(",");
			((TextView)findViewById(R.id.bank_name)).setText(bankInfo[0]);
			if(bankInfo.length >= 3) {
				((EditText)findViewById(R.id.bank_region)).setText(bankInfo[1]);
				((EditText)findViewById(R.id.bank_subbranch)).setText(bankInfo[2]);
			}
		}
		// bankDialog is assigned further down in onCreate, but this listener reads the field only
		// when clicked, which is after onCreate has returned.
		findViewById(R.id.bank_name).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				bankDialog.show();
			}
		});
		findViewById(R.id.save).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				submitBindCard(realName, identity);
			}
		});
		bankDialog = new Dialog(this, R.style.DefaultDialogTheme);
		bankDialog.setContentView(R.layout.dialog_wheel_picker);
		bankDialog.getWindow().setWindowAnimations(R.style.MenuAnimation);
		bankDialog.getWindow().setGravity(Gravity.BOTTOM);
		bankDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		final WheelView wheelView = (WheelView)bankDialog.findViewById(R.id.wheel_name);
		wheelView.setWheelColors(Color.WHITE, 0x00ffffff, 0x00ffffff);
		wheelView.setWheelBackground(R.color.white);
		wheelView.setWheelForeground(R.drawable.wheel_fg);
		wheelView.setVisibleItems(7);
		// Starting the highlight at index 2 matches setCurrentItem(2) below, so the picker opens
		// on the third bank with that row in black.
		wheelView.setViewAdapter(new BankWheelAdapter(BindBankCardActivity.this, 2));
		wheelView.addOnWheelScrollListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheeView) {

			}

			@Override
			public void onScrollingFinished(WheelView wheeView) {
				// rebuild the adapter so the selected item is highlighted
				wheelView.setViewAdapter(new BankWheelAdapter(BindBankCardActivity.this, wheeView.getCurrentItem()));
			}
		});
		bankDialog.findViewById(R.id.dialog_wheel_picker_right_button).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((TextView)findViewById(R.id.bank_name)).setText(BANK_NAMES[wheelView.getCurrentItem()]);;
				bankDialog.dismiss();
			}
		});
		wheelView.setCurrentItem(2);
	}

	private void submitBindCard(String realName, String identity) {
		String bankName = bankNameView.getText().toString().trim();
		String cardNo = bankCardView.getText().toString().trim();
		String confirmNo = bankCardConfirmView.getText().toString().trim();
		// Commas are stripped from region and subbranch, so the joined "name,region,subbranch"
		// string splits back into exactly three parts when onCreate reads it.
		String bankRegion = bankRegionView.getText().toString().trim().replaceAll(",", "");
		String bankSubbranch = bankSubbranchView.getText().toString().trim().replaceAll(",", "");

		// The checks run in this order, and only the first failing one shows a toast. Nothing is
		// submitted unless every check passes.
		if(TextUtils.isEmpty(bankName)) {
			Toast.makeText(BindBankCardActivity.this, "开户行不能为空", Toast.LENGTH_LONG).show();
		} else if(TextUtils.isEmpty(bankRegion)) {
			Toast.makeText(BindBankCardActivity.this, "开户地区不能为空", Toast.LENGTH_LONG).show();
		} else if(TextUtils.isEmpty(bankSubbranch)) {
			Toast.makeText(BindBankCardActivity.this, "开户支行不能为空", Toast.LENGTH_LONG).show();
		} else if(TextUtils.isEmpty(cardNo)) {
			Toast.makeText(BindBankCardActivity.this, "银行卡号不能为空", Toast.LENGTH_LONG).show();
		} else if(TextUtils.isEmpty(confirmNo)) {
			Toast.makeText(BindBankCardActivity.this, "银行卡号不能为空", Toast.LENGTH_LONG).show();
		} else if(!cardNo.equals(confirmNo)) {
			Toast.makeText(BindBankCardActivity.this, "银行卡号输入不一致", Toast.LENGTH_LONG).show();
		} else if(cardNo.length() < 16 || cardNo.length() > 32) {
			Toast.makeText(BindBankCardActivity.this, "请输入正确的银行卡号", Toast.LENGTH_LONG).show();
		} else {
			// The dialog is shown before the service call, and BindCallback dismisses it.
			loadingDialog.show();
			if(bindType == 1) {
				IncomeService.fillBankCard(bindCallback, UserPrefs.getUserId(), UserPrefs.getUserToken(), realName, identity, bankName + "," + bankRegion + "," + bankSubbranch, cardNo);
			} else if(bindType == 2) {
				IncomeService.saveBankCard(bindCallback, UserPrefs.getUserId(), UserPrefs.getUserToken(), bankName + "," + bankRegion + "," + bankSubbranch, cardNo);
			}
		}
	}

	/**
	 * Shared handler for both fillBankCard and saveBankCard.
	 */
	public class BindCallback extends MessageHandler {

		@Override
		public void onMessageReceived(Message msg) {
			loadingDialog.dismiss();
			BindBankCardActivity.this.finish();
		}

		@Override
		public void onMessageError(Message msg) {
			// Returns early once the activity is finishing, so no dialog or toast is touched on a
			// closing screen.
			if(isFinishing()) {
				return;
			}
			// Handling continues only when interceptLogout returns true; otherwise the method
			// returns with the loading dialog still showing.
			if(!interceptLogout(BindBankCardActivity.this, msg)) {
				return;
			}
			loadingDialog.dismiss();
			// An error with 10017 in arg2 gets its own message saying the card was already changed
			// today. Any other error, or a null message, shows the generic network-error toast.
			if(msg != null && msg.arg2 == 10017) {
				Toast.makeText(BindBankCardActivity.this, "您今日已修改过银行卡号，请明天再来！", Toast.LENGTH_LONG).show();
			} else {
				ToastUtils.showToast(BindBankCardActivity.this, R.drawable.ic_toast_failed, getResources().getString(R.string.network_error));
			}
		}
	}

}
