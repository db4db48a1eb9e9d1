/*
 * Signs the user in either by phone number and password or through Weibo single sign-on, then
 * opens the main screen. Password login goes through PassportService.verifyAccount into
 * LoginHandler. Weibo login starts an SsoHandler, whose result returns through onActivityResult
 * into WeiboAuthCallback, which calls PassportService.verifyWeibo with BindHandler. When either
 * handler reports mobile_verify as 0, the code row is revealed. From then on the login button
 * first checks the SMS code through VerifyHandler and repeats the password login only if that
 * check passes.
 */
package com.torvilor.weimai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.torvilor.weimai.R;
import com.torvilor.weimai.app.MessageHandler;
import com.torvilor.weimai.net.acc.SendCodeAcc;
import com.torvilor.weimai.net.acc.SetTaobaoIdAcc;
import com.torvilor.weimai.net.http.WeimaiHttpResponseHandler;
import com.torvilor.weimai.net.requestparams.SendCodeParams;
import com.torvilor.weimai.net.requestparams.SetTaobaoIdParams;
import com.torvilor.weimai.net.result.BaseApiResult;
import com.torvilor.weimai.net.result.FairyApiResult;
import com.torvilor.weimai.net.result.WeimaiApiResult;
import com.torvilor.weimai.service.PassportService;
import com.torvilor.weimai.service.StatsService;
import com.torvilor.weimai.ui.BaseActivity;
import com.torvilor.weimai.util.AppUtils;
import com.torvilor.weimai.util.DensityUtil;
import com.torvilor.weimai.util.SmsVerificationCodeReader;
import com.torvilor.weimai.util.ToastUtils;
import com.torvilor.weimai.util.UserPrefs;
import com.torvilor.weimai.widget.LoadingDialog;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class LoginActivityV2 extends BaseActivity {

	/**
	 * Receives the verifyAccount result. A success either asks for an SMS code or stores the
	 * session and moves on; an error is told apart by the code carried in msg.arg2.
	 */
	class LoginHandler extends MessageHandler{

		@Override
		public void onMessageReceived(Message msg) {
			// Runs before the verification check, so a pending Taobao id is sent after every
			// successful reply, including one that still asks for a code.
			uploadTaobaoId();
			loadingDialog.dismiss();
			// 是否需要短信验证
			if (0 == msg.getData().getInt("mobile_verify")) {
				// A mobile_verify of 0 means the server wants an SMS code: the code row is shown
				// and nothing is saved, so the next press of the login button takes the
				// loginWithCode path.
				codeLayout.setVisibility(View.VISIBLE);
				return;
			}
			// 登陆成功保存信息
			UserPrefs.setUserCredentials(msg.getData().getString("id"), msg.getData().getString("token"));
			UserPrefs.setLoggedIn(true);
			UserPrefs.setLoginTime(msg.getData().getLong("time"));

			// 登陆处理跳转
			Intent intent = new Intent(LoginActivityV2.this, MainActivityV3.class);
			// A type of 1 counts as a registration and any other value as a login; an exception
			// while reading it or recording stats is swallowed, so the switch to the main screen
			// still happens.
			try{
				int type = msg.getData().getInt("type"); 
				if(type == 1){
					StatsService.recordRegisterSuccess();
				}else{
					StatsService.recordLoginSuccess();
				}
			}catch (Exception e) {
			}
			startActivity(intent);
			// Finishing removes the login screen, so going back from the main screen does not
			// return here.
			finish();
		}

		@Override
		public void onMessageError(Message msg) {
			loadingDialog.dismiss();
			// Here the error code travels in arg2, unlike BindHandler, which reads errorCode from
			// the bundle. A code of 0 gets the generic retry message, and codes without a case
			// show nothing.
			int errorCode = msg.arg2;
			if (errorCode == 0) {
				Toast.makeText(LoginActivityV2.this, "登录出错，请重试", Toast.LENGTH_SHORT).show();
			} else {
				switch (errorCode) {
				case 10004:
					Toast.makeText(LoginActivityV2.this, "手机号格式不正确", Toast.LENGTH_SHORT).show();
					break;
				case 10001:
					Toast.makeText(LoginActivityV2.this, "手机未注册，请先注册", Toast.LENGTH_LONG).show();
					break;
				case 10002:
					Toast.makeText(LoginActivityV2.this, "密码错误", Toast.LENGTH_SHORT).show();
					break;
				case 10031:
					// Code 10031 sends the user to RegisterActivity with action_mode 1 and the
					// typed phone, the same extras as the reset-password link.
					Intent intent = new Intent(LoginActivityV2.this, RegisterActivity.class);
					intent.putExtra("phone", phoneInput.getText().toString());
					intent.putExtra("action_mode", 1);
					startActivity(intent);
					break;
				
				}
			}

		}

	}

	// 微博授权回调
	class WeiboAuthCallback implements WeiboAuthListener {

		/**
		 * Cancel and error both go through resetLoginState, which closes the loading dialog and
		 * re-enables the Weibo button that was disabled on click.
		 */
		@Override
		public void onCancel() {
			resetLoginState();
			Toast.makeText(LoginActivityV2.this, "微博授权取消", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onComplete(Bundle values) {

			// The uid and access_token are stored locally first and then sent for verification,
			// with BindHandler receiving the answer; followUser runs with the same token
			// separately.
			String uid = values.getString("uid");
			String token = values.getString("access_token");

			Log.d("", "Weibo auth onComplete uid:" + uid);
			UserPrefs.setPlatSinaCredentials(uid, token);

			PassportService.verifyWeibo(bindHandler, uid, token);
			PassportService.followUser(token);
		}

		@Override
		public void onWeiboException(WeiboException e) {
			resetLoginState();
			Toast.makeText(LoginActivityV2.this, "微博授权出错:" + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Receives the verifyWeibo result. Unlike LoginHandler, when a code is needed it fills the
	 * phone field with the server's mobilenum, so the user only has to request and enter the code.
	 */
	class BindHandler extends MessageHandler {

		@Override
		public void onMessageReceived(Message msg) {
			uploadTaobaoId();
			loadingDialog.dismiss();
			// 是否需要短信验证
			if (0 == msg.getData().getInt("mobile_verify")) {
				codeLayout.setVisibility(View.VISIBLE);
				String mobilenum = msg.getData().getString("mobilenum");
				phoneInput.setText(mobilenum);
			} else {
				// 登陆成功保存信息
				UserPrefs.setUserCredentials(msg.getData().getString("id"), msg.getData().getString("token"));
				UserPrefs.setLoggedIn(true);
				UserPrefs.setLoginTime(msg.getData().getLong("time"));

				// 登陆处理跳转
				Intent intent = new Intent(LoginActivityV2.this, MainActivityV3.class);
				startActivity(intent);
				finish();
			}
		}

		@Override
		public void onMessageError(Message msg) {
			loadingDialog.dismiss();
			// A null message or code 10002 gets the failure toast and a reset. Codes 10001, 10031
			// and 10036 open RegisterActivity with action_mode 2, 3 and 4. Any other code also
			// shows the failure toast and resets the Weibo button.
			if (msg != null && msg.getData().getInt("errorCode") != 10002) {
				switch (msg.getData().getInt("errorCode")) {
				case 10001:
					Intent intent = new Intent(LoginActivityV2.this, RegisterActivity.class);
					intent.putExtra("action_mode", 2);
					startActivity(intent);
					break;
				case 10031:
					Intent i = new Intent(LoginActivityV2.this, RegisterActivity.class);
					i.putExtra("action_mode", 3);
					startActivity(i);
					break;
				case 10036:
					Intent intentBind = new Intent(LoginActivityV2.this, RegisterActivity.class);
					intentBind.putExtra("action_mode", 4);
					startActivity(intentBind);
					break;
				default:
					Toast.makeText(LoginActivityV2.this, "微博授权失败,请重试", Toast.LENGTH_LONG).show();
					resetLoginState();
					break;
				}
			} else {
				Toast.makeText(LoginActivityV2.this, "微博授权失败,请重试", Toast.LENGTH_LONG).show();
				resetLoginState();
			}
		}

	}

	/**
	 * Receives the verifyPasscode answer as a map in msg.obj. Only a true result continues to
	 * loginWithPassword, so the server's code check comes before the account login on this path.
	 */
	class VerifyHandler extends MessageHandler{

		@SuppressWarnings("unchecked")
		@Override
		public void onMessageReceived(Message msg) {
			Map<String, Object> map=(Map<String, Object>)msg.obj;
			if(map!=null&&(Boolean)map.get("result")){
				loginWithPassword();
			}else{
				Toast.makeText(LoginActivityV2.this, "请填写正确的手机验证码", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onMessageError(Message msg) {
			// loginWithCode shows no loading dialog, so only the network error toast is needed
			// here.
			ToastUtils.showToast(LoginActivityV2.this, R.drawable.ic_toast_failed, getResources().getString(R.string.network_error));
		}
	}

	private LoadingDialog loadingDialog;
	/**
	 * Handlers are created with the activity and reused by every request of their kind.
	 */
	private BindHandler bindHandler = new BindHandler();
	private LoginHandler loginHandler = new LoginHandler();

	/** 绑定SSO授权handler */
	private SsoHandler ssoHandler;
	/** 微博认证授权对象 */
	private AuthInfo authInfo;

	private EditText phoneInput;
	private EditText passwordInput;
	private View weiboButton;

	/** 根据密码输入框的InputType来判断当前密码为可见或不可见状态 */
	private ImageView showPasswordButton;

	/**
	 * The visibility of this row doubles as the mode flag: GONE means plain password login,
	 * VISIBLE means the SMS code must be verified first.
	 */
	private LinearLayout codeLayout;
	private EditText codeInput;
	private Button codeButton;

	/**
	 * Fills codeInput with a code read from incoming SMS; it is registered in onCreate and
	 * unregistered in onDestroy.
	 */
	private SmsVerificationCodeReader smsCodeHelper;

	public OnClickListener helloClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Dispatches by view id; only text_hello is handled, and it opens MyReactActivity.
			switch (v.getId()) {
			case R.id.text_hello:
				Intent intent=new Intent(LoginActivityV2.this,MyReactActivity.class);
				startActivity(intent);
				break;
			}
		}
	};

	private VerifyHandler verifyHandler=new VerifyHandler();

	/**
	 * Maps send-code error codes to messages and returns null for any other code, including 0, so
	 * the caller falls back to the server's own message. For example, 10011 yields the
	 * too-many-recent-requests text.
	 */
	private String getErrorMessage(int errorCode) {
		String message = null;

		switch (errorCode) {
		case 10001:
			message = "用户不存在，请重新注册";
			break;
		case 10003:
			message = "手机号码已被使用，请更换";
			break;
		case 10007:
			message = "手机验证码不正确，请重试";
			break;
		case 10010:
			message = "该手机号码当日获取次数已达上限";
			break;
		case 10011:
			message = "该手机号码短时获取次数太多，请稍后再试";
			break;
		}

		return message;
	}

	private void loginWithCode() {
		// Only checks the code. On success verifyHandler calls loginWithPassword, which reads the
		// phone and password fields again.
		PassportService.verifyPasscode(verifyHandler, phoneInput.getText().toString(), codeInput.getText().toString());
	}

	public static void togglePasswordVisibility(EditText editText, ImageView imageButton) {
		// An exact match on TEXT|PASSWORD means the text is currently hidden, so the field
		// switches to the bare password variation with the show icon; otherwise it goes back to
		// TEXT|PASSWORD with the hide icon. Any extra input flag fails the match and leads to the
		// second branch.
		if (editText.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
			editText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
			imageButton.setImageResource(R.drawable.ic_login_passshow);
		} else {
			editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			imageButton.setImageResource(R.drawable.ic_login_passhide);
		}
	}

	private void loginWithPassword() {
		String phoneNum = phoneInput.getText().toString();
		String password = passwordInput.getText().toString();

		// Checks run in order (empty phone, format, empty password), and each failure shows one
		// toast and sends nothing. The pattern accepts exactly 11 digits starting with 1: a 1
		// followed by ten digits passes, while ten digits or a leading 2 fails.
		if (TextUtils.isEmpty(phoneNum)) {
			Toast.makeText(LoginActivityV2.this, "请输入手机号", Toast.LENGTH_SHORT).show();
		} else if (!Pattern.compile("^(1)\\d{10}$").matcher(phoneNum).matches()) {
			// 验证手机号
			Toast.makeText(LoginActivityV2.this, "请填写正确的手机号码", Toast.LENGTH_LONG).show();
		} else if (TextUtils.isEmpty(password)) {
			Toast.makeText(LoginActivityV2.this, "请输入密码", Toast.LENGTH_SHORT).show();
		} else {
			// The dialog is shown before the request, and LoginHandler dismisses it on both
			// outcomes; the keyboard is hidden from whichever view has focus.
			loadingDialog.show();
			PassportService.verifyAccount(loginHandler, phoneNum, password);
			StatsService.recordLogin();
			AppUtils.hideKeyboard(getCurrentFocus());
		}
	}

	private void resetLoginState() {
		// Undoes exactly what the Weibo button click set: the loading dialog and the disabled
		// button.
		loadingDialog.dismiss();
		weiboButton.setEnabled(true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// ssoHandler stays null until the Weibo button is pressed; once it is set, the SSO result
		// is forwarded so that WeiboAuthCallback gets called.
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_login_v3);

		// 微博 Appkey 及授权回调地址
		authInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "http://oauth.example/oauth2/default.html", "all");

		// Neither back nor an outside touch can close it; it stays until a handler or
		// resetLoginState dismisses it.
		loadingDialog = new LoadingDialog(this, 1, true);
		loadingDialog.setCancelable(false);
		loadingDialog.setCanceledOnTouchOutside(false);

		final ScrollView scrollView = (ScrollView) findViewById(R.id.scroll_view);
		final View regHint = findViewById(R.id.reg_hint);

		phoneInput = (EditText) findViewById(R.id.phone_number);
		passwordInput = (EditText) findViewById(R.id.password);
		OnTouchListener touchListener = new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The scroll is posted 200 ms later and brings the hint's top to 6 dp below the
				// scroll view's top. Returning false leaves the touch to the EditText for focus
				// and cursor, and performClick keeps click handling for accessibility.
				scrollView.postDelayed(new Runnable() {
					public void run() {
						scrollView.smoothScrollTo(0, regHint.getTop() - DensityUtil.dip2px(LoginActivityV2.this, 6.0F));
					}
				}, 200);
				v.performClick();
				return false;
			}
		};

		phoneInput.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The hint shows only while the phone field has focus; INVISIBLE keeps its space,
				// so the layout does not shift.
				if(hasFocus){
					regHint.setVisibility(View.VISIBLE);
				}else{
					regHint.setVisibility(View.INVISIBLE);
				}
			}
		});

		phoneInput.setOnTouchListener(touchListener);
		passwordInput.setOnTouchListener(touchListener);

		weiboButton = findViewById(R.id.weibo_login);
		weiboButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button stays disabled and the dialog shown for the whole auth round trip. A
				// new SsoHandler is made per click, and that is the one onActivityResult forwards
				// to.
				weiboButton.setEnabled(false);
				loadingDialog.show();
				ssoHandler = new SsoHandler(LoginActivityV2.this, authInfo);
				ssoHandler.authorize(new WeiboAuthCallback());
			}
		});

		// 注册
		findViewById(R.id.reg).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivityV2.this, RegisterActivity.class);
				intent.putExtra("phone", phoneInput.getText().toString());
				intent.putExtra("action_mode", 0);
				startActivity(intent);
			}
		});

		// 登录
		findViewById(R.id.login).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The code row's visibility picks the path: once a handler has asked for a code,
				// login goes through the code check first.
				if(codeLayout.getVisibility()==View.VISIBLE){
					loginWithCode();
				}else{
					loginWithPassword();
				}
			}
		});

		showPasswordButton = (ImageView) findViewById(R.id.iv_show_pwd_rest);
		showPasswordButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				togglePasswordVisibility(passwordInput, showPasswordButton);
			}
		});

		// 重置密码
		findViewById(R.id.reset_password).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivityV2.this, RegisterActivity.class);
				intent.putExtra("phone", phoneInput.getText().toString());
				intent.putExtra("action_mode", 1);
				startActivity(intent);
			}
		});

		codeLayout=(LinearLayout)findViewById(R.id.validecodely);
		codeInput=(EditText)findViewById(R.id.validecodeet);
		codeButton=(Button)findViewById(R.id.validecodebt);
		
		codeLayout.setVisibility(View.GONE);
		codeButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				String phoneNum = phoneInput.getText().toString();
				// Same 11-digit check as loginWithPassword; requesting a code needs only the
				// phone.
				if (!Pattern.compile("^(1)\\d{10}$").matcher(phoneNum).matches()) {
					Toast.makeText(LoginActivityV2.this, "请填写正确的手机号码", Toast.LENGTH_LONG).show();
				} else {
					// 发送短信验证码
					codeButton.setEnabled(false);
					// The button is disabled at once; the reply handlers and the countdown
					// re-enable it.
					SendCodeParams params = new SendCodeParams();
					params.setMobilenum(phoneNum);
					WeimaiHttpResponseHandler handler = new WeimaiHttpResponseHandler() {
						@Override
						public void onSuccess(BaseApiResult result) {
							handleSuccess((WeimaiApiResult)result);
						}
						
						@Override
						public void onFailure(int statusCode, BaseApiResult result) {
							handleFailure(statusCode, (WeimaiApiResult)result);
						}
						
						public void handleSuccess(WeimaiApiResult result) {
							int errorCode = result.getErrorCode();
							String errorMessage = getErrorMessage(errorCode);
							// Every reply lands here, so a message means failure: known codes map
							// locally, and otherwise the server's message is used. If both are
							// empty the code counts as sent and the button waits for the
							// countdown. For example, 10010 shows the daily-limit text and
							// re-enables the button, while the countdown keeps running.
							if (StringUtils.isEmpty(errorMessage)) {
								errorMessage = result.getMessage();
							}
							if (StringUtils.isNotEmpty(errorMessage)) {
								Toast toast = Toast.makeText(LoginActivityV2.this, errorMessage, Toast.LENGTH_LONG);
								codeButton.setEnabled(true);
								toast.show();
							}
						}

						public void handleFailure(int statusCode, WeimaiApiResult result) {
							// A network failure re-enables the button right away instead of
							// waiting for the countdown.
							loadingDialog.dismiss();
							codeButton.setEnabled(true);
							Toast.makeText(LoginActivityV2.this, "获取验证码出错，请重试", Toast.LENGTH_SHORT).show();
						}
					};
					new SendCodeAcc(params, handler).access();
					
					// 倒计时
					CountDownTimer timer = new CountDownTimer(60 * 1000, 1000) {
						// The timer runs 60000 ms in total with a tick every 1000 ms. A tick with
						// 59500 ms left shows 59 by integer division, and onFinish restores the
						// label and enables the button.
						@Override
						public void onFinish() {
							codeButton.setEnabled(true);
							codeButton.setText("获取验证码");
						}

						@Override
						public void onTick(long millisUntilFinished) {
							int second = (int) (millisUntilFinished / 1000);
							codeButton.setText(second + "秒后重新发送");
						}
					};
					timer.start();
				}
			}
		});
		smsCodeHelper = new SmsVerificationCodeReader(LoginActivityV2.this);
		smsCodeHelper.setListener(new SmsVerificationCodeReader.OnCodeReceivedListener() {

			@Override
			public void onCodeReceived(String code) {
				codeInput.setText(code);
			}
		});
		// The observer registration is paired with unregisterObserver in onDestroy.
		smsCodeHelper.registerObserver();

		findViewById(R.id.text_hello).setVisibility(View.GONE);
		findViewById(R.id.text_react).setVisibility(View.GONE);
	}

	@Override
	public void logout() {
	}

	private void uploadTaobaoId() {
		// Sends the stored Taobao id only once: nothing happens when it is empty or already marked
		// as set. Success sets the flag, so later logins skip the call; failure leaves it unset,
		// so the next successful login tries again.
		final String taobaoId = UserPrefs.getBaichuanTaobaoId();
		if (StringUtils.isEmpty(taobaoId)) {
			return;
		}
		boolean isTaoIdSet = UserPrefs.isBaichuanTaoIdSet();
		if (!isTaoIdSet) {
			SetTaobaoIdParams params = new SetTaobaoIdParams();
			params.setTaobao_id(taobaoId);

			WeimaiHttpResponseHandler handler = new WeimaiHttpResponseHandler() {
				@Override
				public void onSuccess(BaseApiResult result) {
					handleSuccess((FairyApiResult)result);
				}
				
				@Override
				public void onFailure(int statusCode, BaseApiResult result) {
					handleFailure(statusCode, (FairyApiResult)result);
				}
				
				public void handleSuccess(FairyApiResult result) {
					UserPrefs.setBaichuanTaoIdSet(true);
				}
				
				public void handleFailure(int statusCode, FairyApiResult result) {
				}
			};
			SetTaobaoIdAcc acc = new SetTaobaoIdAcc(params, handler);
			acc.access();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Whenever this screen resumes with the logged-in flag set, it goes straight to the main
		// screen and closes itself.
		if (UserPrefs.isLoggedIn()) {
			startActivity(new Intent(this, MainActivityV3.class));
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerObserver in onCreate, so the SMS observer does not outlive the
		// activity.
		smsCodeHelper.unregisterObserver();
	}
}
