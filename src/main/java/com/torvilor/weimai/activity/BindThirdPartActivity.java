/*
 * Edits one shop field, chosen by the bind_type extra (name, slogan, hotline, WeChat, QQ or
 * Weibo), then saves the whole shop through ShopService.addShop. For the hotline type, when the
 * input is a phone number, a passcode row appears. Saving then first checks the SMS code with
 * VerifySmsCodeAcc and calls saveShop only when the reply's result is true. SaveShopHandler
 * broadcasts the returned shop, returns it to the caller with RESULT_OK and finishes. Strict mode
 * makes cancel and back ask for confirmation and rejects an empty save.
 */
package com.torvilor.weimai.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torvilor.weimai.R;
import com.torvilor.weimai.app.MessageHandler;
import com.torvilor.weimai.dialog.CustomDialog;
import com.torvilor.weimai.dto.ShopDTO;
import com.torvilor.weimai.dto.ThirdPartDTO;
import com.torvilor.weimai.service.ShopService;
import com.torvilor.weimai.util.AppUtils;
import com.torvilor.weimai.util.Constants;
import com.torvilor.weimai.util.ToastUtils;
import com.torvilor.weimai.util.UserPrefs;
import com.torvilor.weimai.widget.LoadingDialog;
import com.torvilor.weimai.widget.swipe.app.SwipeBackActivity;
import com.torvilor.weimai.net.acc.SendCodeAcc;
import com.torvilor.weimai.net.acc.VerifySmsCodeAcc;
import com.torvilor.weimai.net.http.WeimaiHttpResponseHandler;
import com.torvilor.weimai.net.requestparams.SendCodeParams;
import com.torvilor.weimai.net.requestparams.VerifySmsCodeParams;
import com.torvilor.weimai.net.result.BaseApiResult;
import com.torvilor.weimai.net.result.WeimaiApiResult;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class BindThirdPartActivity extends SwipeBackActivity implements
		View.OnClickListener {
	/**
	 * The single text field being edited; saveShop, the SMS requests and the result intent all
	 * read it at the moment they run.
	 */
	private EditText contentInput;
	private String title;
	private String content;
	/**
	 * Comes from the "shop_info" extra and supplies the unchanged fields for saveShop. It is
	 * replaced by the server's reply after a successful save.
	 */
	private ShopDTO shopInfo;
	private LoadingDialog progressDialog;
	private EditText passcodeInput;
	private SaveShopHandler saveHandler = new SaveShopHandler();
	private TextView passcodeButton;
	private LinearLayout passcodeLayout;
	private CountDownTimer countDownTimer = null;
	// 0:default mode;1:strict mode
	private int strictMode = 0;

	/**
	 * 0x01-修改店铺名 0x02-修改店铺口号 0x03-修改客服电话 0x04-修改微信公众号 0x05-修改QQ
	 * 0x06-修改微博
	 */
	private int bindType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_bind_third_part);
		progressDialog = new LoadingDialog(this, 1, true);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		title = getIntent().getStringExtra("title");
		content = getIntent().getStringExtra("content");
		// A missing "strict" extra leaves default mode (0).
		strictMode = getIntent().getIntExtra("strict", 0);
		// For example, a 25-character value is prefilled as its first 20 characters.
		if(StringUtils.isNotEmpty(content) && content.length()>20){
			content = content.substring(0, 20); //截取前20位字符
		}
		shopInfo = (ShopDTO) getIntent().getSerializableExtra("shop_info");
		bindType = getIntent().getIntExtra("bind_type", 0);
		setTitleText(title);
		contentInput = (EditText) findViewById(R.id.bind_content);
		// The cursor is placed after the prefilled text. The custom hint is set only for the Weibo
		// type when there is no prefill.
		if (!TextUtils.isEmpty(content)) {
			contentInput.setText(content);
			contentInput.setSelection(content.length());
		} else {
			if (bindType == 0x06) {
				contentInput
						.setHint("请填写您的微博ID,以便用户联系您");
			}
		}
		TextView leftBtn = (TextView) findViewById(R.id.title_left_button);
		leftBtn.setText(R.string.cancel);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(this);

		TextView rightBtn = (TextView) findViewById(R.id.title_right_button);
		rightBtn.setText(R.string.save);
		rightBtn.setOnClickListener(this);

		passcodeButton = (TextView) findViewById(R.id.tv_pass_code);
		passcodeInput = (EditText) findViewById(R.id.et_passcode);
		passcodeLayout = (LinearLayout) findViewById(R.id.ly_passcode);
		// Hotline mode only. The passcode row's first visibility comes from the prefilled value;
		// the TextWatcher below keeps it in step with later edits.
		if (bindType == 0x03) { // 修改客服电话才需要验证码
			if (AppUtils.isPhoneNumber(contentInput.getText().toString())) {
				passcodeLayout.setVisibility(LinearLayout.VISIBLE);
			} else {
				passcodeLayout.setVisibility(LinearLayout.GONE);
			}
			contentInput.setInputType(InputType.TYPE_CLASS_NUMBER);
			findViewById(R.id.bind_hint).setVisibility(View.VISIBLE);
			passcodeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Locked until the request fails, an error reply carries a message, or the
					// countdown ends.
					passcodeButton.setEnabled(false);
					SendCodeParams params = new SendCodeParams();
					// The code goes to the number currently typed, not the stored hotline, so the
					// number that gets verified is the one that will be saved.
					params.setMobilenum(contentInput.getText().toString());
					WeimaiHttpResponseHandler handler = new WeimaiHttpResponseHandler() {
						public void handleFailure(int statusCode, WeimaiApiResult result) {
							passcodeButton.setEnabled(true);
							Toast.makeText(BindThirdPartActivity.this,
									"获取验证码出错，请重试", Toast.LENGTH_SHORT).show();
						}

						public void handleResult(WeimaiApiResult result) {
							if (result.getErrorCode() != 0) {
								String message = result.getMessage();
								if (StringUtils.isNotEmpty(message)) {
									Toast toast = Toast.makeText(
											BindThirdPartActivity.this,
											message, Toast.LENGTH_LONG);
									passcodeButton.setEnabled(true);
									toast.show();
								}
							}
						}

						@Override
						public void onFailure(int statusCode, BaseApiResult result) {
							handleFailure(statusCode, (WeimaiApiResult) result);
						}

						@Override
						public void onSuccess(BaseApiResult result) {
							handleResult((WeimaiApiResult) result);
						}

					};
					new SendCodeAcc(params, handler).access();
					// Besides the seconds text, each tick applies the disabled colour and
					// background, and onFinish restores the active style. A new 60000 ms timer is
					// created on each send.
					countDownTimer = new CountDownTimer(60000, 1000) {
						@Override
						public void onFinish() {
							passcodeButton.setEnabled(true);
							passcodeButton.setText("获取验证码");
							passcodeButton.setTextColor(getResources()
									.getColor(R.color.weimai_red));
							passcodeButton
									.setBackgroundResource(R.drawable.bg_send_pass_code_default);
						}

						@Override
						public void onTick(long millisUntilFinished) {
							int seconds = (int) (millisUntilFinished / 1000);
							passcodeButton.setText(seconds + "秒后重新发送");
							passcodeButton
									.setTextColor(getResources()
											.getColor(
													R.color.text_color_main_area_subtitle));
							passcodeButton
									.setBackgroundResource(R.drawable.bg_send_pass_code_disabled);
						}
					};
					countDownTimer.start();
				}
			});
			contentInput.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// Runs after every edit, so removing one digit from a valid number hides the
					// passcode row, and saving then skips verification.
					String hotline = contentInput.getText().toString();
					if (AppUtils.isPhoneNumber(hotline)) {
						passcodeLayout.setVisibility(LinearLayout.VISIBLE);
					} else {
						passcodeLayout.setVisibility(LinearLayout.GONE);
					}
				}
			});
		}
		// The clear icon empties the input through the shared onClick.
		findViewById(R.id.iv_clear).setOnClickListener(this);
	}

	private void showDiscardDialog() {
		CustomDialog dialog = new CustomDialog.CustomDialogBuilder(this)
				.setMessage("remove").setDescription("您要放弃所做的修改吗？")
				.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Calls the superclass directly because this class's onBackPressed would
						// open the dialog again in strict mode.
						BindThirdPartActivity.super.onBackPressed();
					}
				}).create();
		dialog.show();
	}

	/**
	 * An empty code shows a toast without a request. Otherwise the typed number and code are
	 * verified; only a true result calls saveShop. A false result or a transport failure shows the
	 * same wrong-code toast, and no progress dialog is shown before saveShop.
	 */
	private void verifyPasscodeAndSave() {
		String passcode = passcodeInput.getText().toString();
		if (StringUtils.isEmpty(passcode)) {
			Toast.makeText(BindThirdPartActivity.this, "请填写正确的手机验证码",
					Toast.LENGTH_SHORT).show();
		} else {
			VerifySmsCodeParams params = new VerifySmsCodeParams();
			params.setMobilenum(contentInput.getText().toString());
			params.setPasscode(passcodeInput.getText().toString());
			WeimaiHttpResponseHandler handler = new WeimaiHttpResponseHandler() {
				public void handleFailure(int statusCode, WeimaiApiResult result) {
					Toast.makeText(BindThirdPartActivity.this, "请填写正确的手机验证码",
							Toast.LENGTH_SHORT).show();
				}

				public void handleResult(WeimaiApiResult response) {
					boolean result = response.getResult();
					if (result) { // 验证码正确
						saveShop();
					} else { // 验证码错误
						Toast.makeText(BindThirdPartActivity.this,
								"请填写正确的手机验证码", Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onFailure(int statusCode, BaseApiResult result) {
					handleFailure(statusCode, (WeimaiApiResult) result);
				}

				@Override
				public void onSuccess(BaseApiResult result) {
					handleResult((WeimaiApiResult) result);
				}

			};
			new VerifySmsCodeAcc(params, handler).access();
		}
	}

	/**
	 * 保存店铺信息
	 */
	private void saveShop() {
		// These start as the current shop values; the switch below replaces only the one selected
		// by bindType.
		String shopName = shopInfo.getName();
		String shopSlogan = shopInfo.getSlogan();
		String hotline = shopInfo.getHotline();
		ThirdPartDTO weibo = null;
		ThirdPartDTO weixin = null;
		ThirdPartDTO qq = null;
		// Sorts existing third-party entries by type; if a type appears twice, the later entry
		// wins. Only weibo, weixin and qq entries are carried into the list that is sent.
		if (shopInfo != null && shopInfo.getThirdParts() != null) {
			List<ThirdPartDTO> thirdParts = shopInfo.getThirdParts();
			for (ThirdPartDTO dto : thirdParts) {
				if (dto.getThirdPartType().equals("weibo")) {
					weibo = dto;
				} else if (dto.getThirdPartType().equals("weixin")) {
					weixin = dto;
				} else if (dto.getThirdPartType().equals("qq")) {
					qq = dto;
				}
			}
		}
		// Missing third-party entries are created with their type set. The Weibo case writes the
		// input to both id and name. The default branch, reached by a missing bind_type (0),
		// changes nothing.
		switch (bindType) {
		case 0x01:
			shopName = contentInput.getText().toString();
			break;
		case 0x02:
			shopSlogan = contentInput.getText().toString();
			break;
		case 0x03:
			hotline = contentInput.getText().toString();
			break;
		case 0x04:
			if (weixin == null) {
				weixin = new ThirdPartDTO();
				weixin.setThirdPartType("weixin");
			}
			weixin.setThirdPartId(contentInput.getText().toString());
			break;
		case 0x05:
			if (qq == null) {
				qq = new ThirdPartDTO();
				qq.setThirdPartType("qq");
			}
			qq.setThirdPartId(contentInput.getText().toString());
			break;
		case 0x06:
			if (weibo == null) {
				weibo = new ThirdPartDTO();
				weibo.setThirdPartType("weibo");
			}
			weibo.setThirdPartId(contentInput.getText().toString());
			weibo.setThirdPartName(contentInput.getText().toString());
			break;
		default:
			break;
		}
		// The name check covers every bindType, because the full shop is always re-sent.
		if (TextUtils.isEmpty(shopName)) {
			Toast.makeText(BindThirdPartActivity.this, "店铺名不能为空",
					Toast.LENGTH_SHORT).show();
		} else {
			// The literal placeholder text for an unfilled hotline is sent as an empty string, not
			// stored as a number.
			if ("未填写".equals(hotline)) {
				hotline = "";
			}
			// Entries are sent in a fixed order: weibo, weixin, qq, with absent ones left out.
			List<ThirdPartDTO> allThirdParts = new ArrayList<ThirdPartDTO>();
			if (weibo != null) {
				allThirdParts.add(weibo);
			}
			if (weixin != null) {
				allThirdParts.add(weixin);
			}
			if (qq != null) {
				allThirdParts.add(qq);
			}
			// SaveShopHandler dismisses this dialog on both success and error.
			progressDialog.show();
			ShopService.addShop(saveHandler, UserPrefs.getUserId(),
					UserPrefs.getUserToken(), shopName, null, null,
					shopSlogan, hotline, allThirdParts);
		}

	}

	@Override
	public void onBackPressed() {
		// The system back key follows the same strict-mode rule as the cancel button.
		if (strictMode == 1) {
			showDiscardDialog();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_button:// 点击取消按钮
			AppUtils.hideKeyboard(contentInput);
			System.out.println("strict:" + strictMode);
			if (strictMode == 1) {// 修改按钮:双按钮的情况，靠strict这个字段来判断
				showDiscardDialog();
			} else {
				finish();
			}
			break;
		case R.id.iv_clear:// 点击清除按钮
			contentInput.setText("");
			break;
		case R.id.title_right_button:// 点击保存按钮
			AppUtils.hideKeyboard(v);
			String content = contentInput.getText().toString();
			// Order matters: strict mode with empty input stops first. Next, a hotline that is a
			// phone number goes through SMS verification. Everything else, including a hotline
			// that is not a phone number, saves directly.
			if(strictMode == 1 && StringUtils.isEmpty(content)){//双按钮且内容为空
				ToastUtils.showToast(this, R.drawable.ic_toast_failed, "请填写客服电话哦");
				return;
			}else if (bindType == 0x03
					&& AppUtils.isPhoneNumber(contentInput.getText().toString())) {// 客服电话且为电话号码
				verifyPasscodeAndSave();
			} else {
				saveShop();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Expects msg.obj to be the saved ShopDTO. It is broadcast on the app-event action with the
	 * marker extra so other screens refresh. The trimmed input and the shop are also returned to
	 * the caller.
	 */
	class SaveShopHandler extends MessageHandler {

		@Override
		public void onMessageReceived(Message msg) {
			progressDialog.dismiss();
			shopInfo = (ShopDTO) msg.obj;
			// 更新整个shop信息
			Intent broadCastIntent = new Intent();
			broadCastIntent
					.setAction("com.torvilor.weimai.action.appevent");
			broadCastIntent.putExtra("shop_info",
					shopInfo);
			sendBroadcast(broadCastIntent
					.putExtra(
							Constants.Marker.class.getName(),
							3));

			Intent intent = new Intent();
			// 修改单个字段信息如:name/slogan/hotline/微信公众号/微博/qq公众号
			intent.putExtra("content", contentInput.getText().toString().trim());
			intent.putExtra("shop_info", shopInfo);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}

		@Override
		public void onMessageError(Message msg) {
			// The screen stays open, so the user can retry the save.
			progressDialog.dismiss();
			ToastUtils.showToast(BindThirdPartActivity.this,
					R.drawable.ic_toast_failed, getResources().getString(
							R.string.network_error));
		}
	}

}
