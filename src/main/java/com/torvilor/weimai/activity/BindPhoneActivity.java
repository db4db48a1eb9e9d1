/*
 * Runs the SMS-code step for the phone number passed in the intent. A type of 1 binds that number
 * to the logged-in account through PassportService.bindPhone; any other type only checks the code
 * through PassportService.verifyPasscode. Sending a code starts a SendCodeAcc request and a
 * 60-second countdown that keeps the send button locked. An SMS reader fills in incoming codes
 * automatically; its observer is registered in onCreate and unregistered in onDestroy. Either
 * handler ends in goToNextPage, which picks the next screen from the "source" extra and the type.
 */
package com.torvilor.weimai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.torvilor.weimai.R;
import com.torvilor.weimai.app.MessageHandler;
import com.torvilor.weimai.service.PassportService;
import com.torvilor.weimai.util.SmsVerificationCodeReader;
import com.torvilor.weimai.util.ToastUtils;
import com.torvilor.weimai.util.UserPrefs;
import com.torvilor.weimai.widget.LoadingDialog;
import com.torvilor.weimai.widget.swipe.app.SwipeBackActivity;
import com.torvilor.weimai.net.acc.SendCodeAcc;
import com.torvilor.weimai.net.http.WeimaiHttpResponseHandler;
import com.torvilor.weimai.net.requestparams.SendCodeParams;
import com.torvilor.weimai.net.result.BaseApiResult;
import com.torvilor.weimai.net.result.WeimaiApiResult;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class BindPhoneActivity extends SwipeBackActivity {
	private EditText passcodeInput;
	private TextView passcodeButton;
	/**
	 * Holds the "source" extra; goToNextPage compares it with "bind_bank" and "bind_alipay" to
	 * pick the next screen.
	 */
	private String navigateAfterBind;
	private String phone;
	/**
	 * 1 selects binding; any other value, including the -1 default when the extra is absent,
	 * selects plain code verification.
	 */
	private int type;
	private CountDownTimer countDownTimer = null;
	/**
	 * Receives the reply to PassportService.bindPhone; a second handler receives the reply to
	 * verifyPasscode.
	 */
	private MessageHandler bindSuccessHandler = new BindSuccessHandler();
	private MessageHandler verifyHandler = new VerifyCodeHandler();
	private LoadingDialog progressDialog;
	/**
	 * Watches incoming SMS and pushes any code it finds into passcodeInput.
	 */
	private SmsVerificationCodeReader phoneHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_bind_phone);
		// The same number is shown in the description text, receives the SMS code, and is sent
		// with the code for binding or checking.
		phone = getIntent().getStringExtra("phone");
		navigateAfterBind = getIntent().getStringExtra("source");
		type = getIntent().getIntExtra("type", -1);
		if (type == 1) {
			setTitleText("绑定手机号");
		} else {
			setTitleText("身份验证");
		}
		TextView leftButton = (TextView) findViewById(R.id.title_left_button);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView rightButton = (TextView) findViewById(R.id.title_right_button);
		rightButton.setText("保存");
		rightButton.setVisibility(View.VISIBLE);
		// The title-bar save button and the in-page save button both call submitPasscode, so their
		// behaviour stays the same.
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitPasscode();
			}
		});
		TextView bindContent = (TextView) findViewById(R.id.bind_phone_content);
		passcodeInput = (EditText) findViewById(R.id.passcode);
		passcodeButton = (TextView) findViewById(R.id.get_passcode);
		bindContent.setText(String.format(
				getResources().getString(R.string.bind_phone_content), phone));
		passcodeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabled at once so repeated taps cannot send more requests. It is enabled again
				// on a transport failure, on an error reply that carries a message, or when the
				// countdown finishes.
				passcodeButton.setEnabled(false);
				SendCodeParams params = new SendCodeParams();
				params.setMobilenum(phone);
				WeimaiHttpResponseHandler handler = new WeimaiHttpResponseHandler() {
					public void handleFailure(int statusCode, WeimaiApiResult result) {
						passcodeButton.setEnabled(true);
						Toast.makeText(BindPhoneActivity.this,
								"获取验证码出错，请重试", Toast.LENGTH_SHORT).show();
					}

					public void handleResult(WeimaiApiResult result) {
						// An error code of 0 counts as success. A non-zero code with an empty
						// message shows nothing and leaves the button locked until the timer ends.
						if (result.getErrorCode() != 0) {
							String message = result.getMessage();
							if (StringUtils.isNotEmpty(message)) {
								Toast toast = Toast.makeText(
										BindPhoneActivity.this, message,
										Toast.LENGTH_LONG);
								passcodeButton.setEnabled(true);
								toast.show();
							}
						}
					}

					// The base callbacks cast the result to WeimaiApiResult and forward it to the
					// two helpers above.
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
				// The countdown starts as soon as the request is sent, whatever its outcome. It
				// runs 60000 ms with 1000 ms ticks.
				countDownTimer = new CountDownTimer(60000, 1000) {
					@Override
					public void onFinish() {
						passcodeButton.setEnabled(true);
						passcodeButton.setText("获取验证码");
					}

					@Override
					public void onTick(long millisUntilFinished) {
						// Integer division truncates, so 59400 ms left shows as 59 seconds.
						int seconds = (int) (millisUntilFinished / 1000);
						passcodeButton.setText(seconds + "秒后重新发送");
					}
				};
				countDownTimer.start();
			}
		});
		findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitPasscode();
			}
		});
		progressDialog = new LoadingDialog(this, 1, true);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		phoneHelper = new SmsVerificationCodeReader(this);
		phoneHelper
				.setListener(new SmsVerificationCodeReader.OnCodeReceivedListener() {
					@Override
					public void onCodeReceived(String code) {
						passcodeInput.setText(code);
					}
				});
		phoneHelper.registerObserver();
	}

	/**
	 * An empty code only shows a toast. Otherwise the non-cancellable progress dialog blocks the
	 * screen until one of the two handlers dismisses it.
	 */
	private void submitPasscode() {
		String passcode = passcodeInput.getText().toString();
		if (TextUtils.isEmpty(passcode)) {
			Toast.makeText(this, "请填写正确的手机验证码", Toast.LENGTH_LONG).show();
		} else {
			progressDialog.show();
			if (type == 1) {
				PassportService.bindPhone(bindSuccessHandler,
						UserPrefs.getUserId(), UserPrefs.getUserToken(),
						phone, passcode);
			} else {
				PassportService.verifyPasscode(verifyHandler, phone, passcode);
			}
		}
	}

	/**
	 * Expects msg.obj to be a map whose "result" entry is a Boolean; a null map or a false result
	 * counts as a wrong code.
	 */
	class VerifyCodeHandler extends MessageHandler {
		@Override
		public void onMessageReceived(Message msg) {
			progressDialog.dismiss();
			@SuppressWarnings("unchecked")
			Map<String, Object> map = (Map<String, Object>) msg.obj;
			if (map != null && (Boolean) map.get("result")) {
				goToNextPage();
			} else {
				Toast.makeText(BindPhoneActivity.this, "请填写正确的手机验证码",
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onMessageError(Message msg) {
			progressDialog.dismiss();
			ToastUtils.showToast(BindPhoneActivity.this,
					R.drawable.ic_toast_failed, getResources().getString(
							R.string.network_error));
		}
	}

	/**
	 * Any received message counts as a successful bind; the message content is not inspected.
	 */
	class BindSuccessHandler extends MessageHandler {

		@Override
		public void onMessageReceived(Message msg) {
			progressDialog.dismiss();
			goToNextPage();
		}

		@Override
		public void onMessageError(Message msg) {
			progressDialog.dismiss();
			Toast.makeText(BindPhoneActivity.this, R.string.network_error,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Routing: bind_bank with type 1 goes to IdentityActivity with source 0; bind_bank otherwise
	 * goes to BindBankCardActivity and forwards the bankCard and bank extras. bind_alipay with
	 * type 1 goes to IdentityActivity with source 1; otherwise it goes to BindAlipayActivity. This
	 * screen then finishes, so Back skips it.
	 */
	private void goToNextPage() {
		Intent intent = new Intent();
		if (navigateAfterBind.equals("bind_bank")) { // go to bind_bank page
			if (type == 1) {
				intent.setClass(this, IdentityActivity.class);
				intent.putExtra("source", 0);
			} else {
				intent.putExtra("bankCard",
						getIntent().getStringExtra("bankCard"));
				intent.putExtra("bank", getIntent().getStringExtra("bank"));
				intent.setClass(this, BindBankCardActivity.class);
			}
		} else if (navigateAfterBind.equals("bind_alipay")) { // go to
																// bind_alipay
																// page
			if (type == 1) {
				intent.setClass(this, IdentityActivity.class);
				intent.putExtra("source", 1);
			} else {
				intent.setClass(this, BindAlipayActivity.class);
			}
		}
		startActivity(intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerObserver in onCreate so the SMS observer does not outlive the screen.
		phoneHelper.unregisterObserver();
	}
}
