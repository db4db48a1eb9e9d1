/*
 * Drives one phone-number form used to register, reset a password, or bind a phone to a social
 * login, chosen by the "action_mode" intent extra. The mode sets the title and button labels, and
 * submitForm uses it to pick which PassportService call to make, each with its own MessageHandler
 * subclass. Asking for a passcode sends a SendCodeAcc request and starts a 61-second countdown on
 * the button, while an SMS reader fills the passcode field when a code arrives. On success,
 * register and bind store the returned credentials and close the screen, and reset returns to
 * login.
 */
package com.torvilor.weimai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torvilor.weimai.R;
import com.torvilor.weimai.app.MessageHandler;
import com.torvilor.weimai.net.acc.SendCodeAcc;
import com.torvilor.weimai.net.http.WeimaiHttpResponseHandler;
import com.torvilor.weimai.net.requestparams.SendCodeParams;
import com.torvilor.weimai.net.result.BaseApiResult;
import com.torvilor.weimai.net.result.WeimaiApiResult;
import com.torvilor.weimai.service.PassportService;
import com.torvilor.weimai.ui.BaseActivity;
import com.torvilor.weimai.util.AppUtils;
import com.torvilor.weimai.util.SmsVerificationCodeReader;
import com.torvilor.weimai.util.UserPrefs;
import com.torvilor.weimai.widget.LoadingDialog;

import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class RegisterActivity extends BaseActivity {
    private EditText phoneInput;//手机号码
    private EditText passcodeInput;//验证码
    private EditText passwordInput;//密码
    private ImageView showPwdButton;
    /**
     * 0 registers, 1 resets the password, and 2 to 4 bind a phone; read once from the intent in
     * onCreate.
     */
    public int actionMode = 0;
    private LoadingDialog progressDialog;
    private TextView getPasscodeButton;
    /**
     * Registered in onCreate and unregistered in onDestroy, so its observer lives as long as the
     * activity does.
     */
    private SmsVerificationCodeReader smsHelper;

    /**
     * A mode outside 0 to 4 matches no case and leaves the title and right-button text as the
     * layout set them.
     */
    private void setTitleByMode(int mode) {
        TextView rightPane = (TextView) findViewById(R.id.save);
        switch (mode) {
            case 0:
                setTitleText(getString(R.string.regist));
                rightPane.setText(R.string.regist);
                break;
            case 1://修改密码
                setTitleText("找回密码");
                rightPane.setText(R.string.submit);
                break;
            case 2:
            case 3:
            case 4:
                setTitleText("绑定手机号");
                rightPane.setText(R.string.bind);
                break;
        }
    }

    /**
     * Checks run in order and stop at the first failure with a toast: phone format, then passcode
     * present, then password present. The loading dialog is shown and a service call made only
     * when all three pass.
     */
    private void submitForm(int mode) {
        String phone = phoneInput.getText().toString();
        String loginPasscodeInput = passcodeInput.getText().toString();
        String password = passwordInput.getText().toString();
        // Accepts exactly eleven digits starting with 1. For example, "13812345678" passes, while
        // "1381234567" (ten digits) and "23812345678" fail.
        if (!Pattern.compile("^(1)\\d{10}$").matcher(phone).matches()) {//验证手机号码格式
            Toast.makeText(this, "请填写正确的手机号码", Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(loginPasscodeInput)) {//验证验证码是否为空
            Toast.makeText(this, "请填写正确的手机验证码", Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(password)) {//验证密码是否为空
            Toast.makeText(this, "密码不能为空", Toast.LENGTH_LONG).show();
        } else {
            // The dialog can't be cancelled, so it stays up until one of the handlers below
            // dismisses it.
            progressDialog.show();
            switch (mode) {
                case 0:
                    PassportService.register(new RegisterHandler(), phone, loginPasscodeInput, password, "");
                    break;
                case 1://修改密码
                    PassportService.resetPassword(new ResetPasswordHandler(), phone, loginPasscodeInput, password, "");
                    break;
                case 2:
                    // The bind calls take the password before the passcode, which is the reverse
                    // of the register and resetPassword calls.
                    PassportService.bindWeiboPhone(new BindPhoneHandler(), phone, password, loginPasscodeInput, UserPrefs.getPlatSinaUserId(), UserPrefs.getPlatSinaUserToken());
                    break;
                case 3:
                    PassportService.bindWeixinPhone(new BindPhoneHandler(), phone, password, loginPasscodeInput, UserPrefs.getPlatSinaUserId(), UserPrefs.getPlatSinaUserToken());
                    break;
                case 4:
                    PassportService.bindQqPhone(new BindPhoneHandler(), phone, password, loginPasscodeInput, UserPrefs.getPlatSinaUserId(), UserPrefs.getPlatSinaUserToken());
                    break;
            }
        }
    }

    @Override
    public void finish() {
        // Hides the keyboard while the focused view still belongs to this window, before the
        // activity finishes.
        AppUtils.hideKeyboard(getCurrentFocus());
        super.finish();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_register);
        actionMode = getIntent().getIntExtra("action_mode", 0);
        setTitleByMode(actionMode);
        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.hideKeyboard(getCurrentFocus());
                submitForm(actionMode);
            }
        });

        View leftBtnView = findViewById(R.id.title_left_button);
        // Made visible explicitly; this button opens the login screen and then closes this one.
        leftBtnView.setVisibility(View.VISIBLE);
        leftBtnView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(RegisterActivity.this, LoginActivityV2.class));
                finish();
            }
        });

        phoneInput = (EditText) findViewById(R.id.phone_number);
        passcodeInput = (EditText) findViewById(R.id.passcode);
        passwordInput = (EditText) findViewById(R.id.password);
        getPasscodeButton = (TextView) findViewById(R.id.get_passcode);

        showPwdButton = (ImageView) findViewById(R.id.iv_show_pwd_rest);
        showPwdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePasswordVisibility(passwordInput, showPwdButton);
            }
        });
        // Optional prefill; a missing or empty "phone" extra leaves the field as laid out.
        String phoneNumber = getIntent().getStringExtra("phone");
        if (StringUtils.isNotEmpty(phoneNumber)) {
            phoneInput.setText(phoneNumber);
        }

        // Shared by submitForm and all the handlers; touches outside it and the back key don't
        // close it mid-request.
        progressDialog = new LoadingDialog(this, 1, true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        getPasscodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = phoneInput.getText().toString();
                if (!Pattern.compile("^(1)\\d{10}$").matcher(phone).matches()) {//验证手机号码格式
                    Toast.makeText(RegisterActivity.this, "请填写正确的手机号码", Toast.LENGTH_LONG).show();
                } else {
                    // Disabled before the request so repeated taps can't send several codes. The
                    // countdown or an error path enables it again.
                    getPasscodeButton.setEnabled(false);//设置该按钮不可点击
                    SendCodeParams params = new SendCodeParams();//获取验证码的实体类
                    params.setMobilenum(phone);
                    WeimaiHttpResponseHandler handler = new WeimaiHttpResponseHandler() {
                        // On a request failure the button comes back at once so the user can
                        // retry.
                        public void handleFailure(int statusCode, WeimaiApiResult result) {
                            progressDialog.dismiss();
                            getPasscodeButton.setEnabled(true);//设置该按钮可点击
                            Toast.makeText(RegisterActivity.this, "获取验证码出错，请重试", Toast.LENGTH_SHORT).show();
                        }

                        // A mapped error code takes priority over the server's message. If neither
                        // gives text, nothing is shown and the button stays disabled until the
                        // countdown ends. When text is shown, the button is re-enabled even though
                        // the countdown keeps rewriting its label.
                        public void handleSuccess(WeimaiApiResult result) {
                            int errCode = result.getErrorCode();
                            String msg = getErrorMessage(errCode);
                            if (StringUtils.isEmpty(msg)) {
                                msg = result.getMessage();
                            }
                            if (StringUtils.isNotEmpty(msg)) {
                                Toast toast = Toast.makeText(RegisterActivity.this, msg, Toast.LENGTH_LONG);
                                getPasscodeButton.setEnabled(true);//设置该按钮可点击
                                toast.show();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, BaseApiResult result) {
                            handleFailure(statusCode, (WeimaiApiResult) result);
                        }

                        @Override
                        public void onSuccess(BaseApiResult result) {
                            handleSuccess((WeimaiApiResult) result);
                        }
                    };
                    new SendCodeAcc(params, handler).access();

                    // Runs 61 seconds with one tick per second and starts whatever the request's
                    // outcome. onTick shows whole seconds by integer division, so 45600 ms
                    // remaining displays 45. onFinish restores the label and enables the button.
                    CountDownTimer timer = new CountDownTimer(61 * 1000, 1000) {
                        @Override
                        public void onFinish() {
                            getPasscodeButton.setEnabled(true);//设置该按钮可点击
                            getPasscodeButton.setText("获取验证码");
                        }

                        @Override
                        public void onTick(long millisUntilFinished) {
                            int seconds = (int) (millisUntilFinished / 1000);
                            getPasscodeButton.setText(seconds + "秒后重新发送");
                        }
                    };
                    timer.start();
                }
            }
        });

        // Any code the reader detects overwrites whatever is already in the passcode field.
        smsHelper = new SmsVerificationCodeReader(this);
        smsHelper.setListener(new SmsVerificationCodeReader.OnCodeReceivedListener() {
            @Override
            public void onCodeReceived(String code) {
                passcodeInput.setText(code);
            }
        });
        smsHelper.registerObserver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        smsHelper.unregisterObserver();
    }

    /**
     * arg2 carries the error code, and on success the data bundle supplies "id", "token" and
     * "time". A null bundle only dismisses the dialog.
     */
    class RegisterHandler extends MessageHandler {
        @Override
        public void onMessageReceived(Message msg) {
            progressDialog.dismiss();
            Bundle b = msg.getData();
            if (b != null) {
                int errCode = msg.arg2;
                // Stores the credentials, marks the user logged in and records the login time
                // before closing.
                if (errCode == 0) {//注册成功
                    String userId = b.getString("id");
                    String userToken = b.getString("token");
                    UserPrefs.setUserCredentials(userId, userToken);//保存登录信息
                    UserPrefs.setLoggedIn(true);//告知用户已登录
                    UserPrefs.setLoginTime(b.getLong("time"));//保存用户登录时间
                    finish();
                } else {//注册失败的message
                    // An unmapped code gives null from getErrorMessage, so no toast appears and
                    // the button state is left as it was.
                    String msg1 = getErrorMessage(errCode);
                    if (StringUtils.isNotEmpty(msg1)) {
                        Toast toast = Toast.makeText(RegisterActivity.this, msg1, Toast.LENGTH_LONG);
                        getPasscodeButton.setEnabled(true);//设置该按钮可点击
                        toast.show();
                    }
                }
            }
        }

        @Override
        public void onMessageError(Message msg) {
            progressDialog.dismiss();
            int errCode = msg.arg2;
            // A non-zero code shows its mapped message; zero falls back to the generic
            // registration failure text.
            if (errCode != 0) {
                Toast.makeText(RegisterActivity.this, getErrorMessage(errCode), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(RegisterActivity.this, "注册失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Follows the same flow as RegisterHandler and serves all three bind modes; success stores the
     * returned account just as a fresh registration does.
     */
    class BindPhoneHandler extends MessageHandler {
        @Override
        public void onMessageReceived(Message msg) {
            progressDialog.dismiss();
            Bundle b = msg.getData();
            if (b != null) {
                int errCode = msg.arg2;
                if (errCode == 0) {
                    String userId = b.getString("id");
                    String userToken = b.getString("token");
                    UserPrefs.setUserCredentials(userId, userToken);
                    UserPrefs.setLoggedIn(true);
                    UserPrefs.setLoginTime(b.getLong("time"));
                    finish();
                } else {
                    String msg1 = getErrorMessage(errCode);
                    if (StringUtils.isNotEmpty(msg1)) {
                        Toast toast = Toast.makeText(RegisterActivity.this, msg1, Toast.LENGTH_LONG);
                        getPasscodeButton.setEnabled(true);//设置该按钮可点击
                        toast.show();
                    }
                }
            }
        }

        @Override
        public void onMessageError(Message msg) {
            progressDialog.dismiss();
            int errCode = msg.arg2;
            if (errCode != 0) {
                Toast.makeText(RegisterActivity.this, getErrorMessage(errCode), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(RegisterActivity.this, "绑定手机号失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Success stores nothing and sends the user back to login with a prompt to sign in using the
     * new password.
     */
    class ResetPasswordHandler extends MessageHandler {
        @Override
        public void onMessageReceived(Message msg) {
            progressDialog.dismiss();
            Bundle b = msg.getData();
            if (b != null) {
                int errCode = msg.arg2;
                if (errCode == 0) {
                    Toast.makeText(RegisterActivity.this, "密码设置成功，请重新登录", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(RegisterActivity.this, LoginActivityV2.class));
                    finish();
                } else {
                    String msg1 = getErrorMessage(errCode);
                    if (StringUtils.isNotEmpty(msg1)) {
                        Toast toast = Toast.makeText(RegisterActivity.this, msg1, Toast.LENGTH_LONG);
                        getPasscodeButton.setEnabled(true);//设置该按钮可点击
                        toast.show();
                    }
                }
            }
        }

        @Override
        public void onMessageError(Message msg) {
            progressDialog.dismiss();
            int errCode = msg.arg2;
            // Only code 10001 gets its mapped message here; every other code, including other
            // mapped ones, shows the generic reset failure.
            if (errCode == 10001) {
                Toast.makeText(RegisterActivity.this, getErrorMessage(10001), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(RegisterActivity.this, "重置密码失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Maps the server codes this screen knows to user-facing text. Any other code returns null,
     * which callers treat as having no message.
     */
    private String getErrorMessage(int errorCode) {
        String msg = null;
        switch (errorCode) {
            case 10001:
                msg = "用户不存在，请重新注册";
                break;
            case 10003:
                msg = "手机号码已被使用，请更换";
                break;
            case 10007:
                msg = "手机验证码不正确，请重试";
                break;
            case 10010:
                msg = "该手机号码当日获取次数已达上限";
                break;
            case 10011:
                msg = "该手机号码短时获取次数太多，请稍后再试";
                break;
        }
        return msg;
    }

    /**
     * Compares the whole input type. A field that is exactly text class plus password variation is
     * switched to the variation alone with the show icon. Any other type, including that switched
     * value, is set back to the combined value with the hide icon, so repeated taps alternate
     * between the two.
     */
    public void togglePasswordVisibility(EditText et, ImageView showPswButton) {
        if (et.getInputType() == (InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT)) {
            et.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
            showPswButton.setImageResource(R.drawable.ic_login_passshow);
        } else {
            et.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
            showPswButton.setImageResource(R.drawable.ic_login_passhide);
        }
    }
}
