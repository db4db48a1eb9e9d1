/*
 * Asks for the account password and, once the server confirms it, continues to the step named by
 * the "target" extra. submitPassword sends the trimmed input through PassportService and shows a
 * blocking loading dialog. PasswordCallback handles the reply: it marks the income identity check
 * as passed and queues a clear_identity cache request, then opens a binding or withdrawal screen,
 * or submits a withdrawal directly. WithdrawCallback then closes the screen or shows a toast
 * chosen by the server's error code.
 */
package com.torvilor.weimai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.torvilor.weimai.R;
import com.torvilor.weimai.app.MessageHandler;
import com.torvilor.weimai.dto.IlegalDrawDirectDTO;
import com.torvilor.weimai.service.IncomeService;
import com.torvilor.weimai.service.PassportService;
import com.torvilor.weimai.ui.BaseActivity;
import com.torvilor.weimai.util.AppUtils;
import com.torvilor.weimai.util.ToastUtils;
import com.torvilor.weimai.util.UserPrefs;
import com.torvilor.weimai.util.alarm.CacheRequest;
import com.torvilor.weimai.app.listener.ClearIdentityListener;
import com.torvilor.weimai.widget.LoadingDialog;

import java.util.HashMap;

/**
 * 密码验证
 */
public class IdCheckActivity extends BaseActivity {
	
	/**
	 * Non-cancelable dialog that stays up from submission until a callback dismisses it; it is
	 * created in onCreate, so submitPassword relies on onCreate having run.
	 */
	private LoadingDialog progressDialog;
	private String bankName;
	private String bankCardNumber;
	/**
	 * Withdrawal type, read with a default of 2; it is sent to the server only when the intent
	 * actually carries a "type" extra.
	 */
	private int type;
	/**
	 * Chooses where a verified password leads: "bind", "bind_alipay" or "withdraw".
	 */
	private String target;
	private TextView passwordInput;
	private MessageHandler passwordCallback = new PasswordCallback();
	private WithdrawCallback withdrawCallback = new WithdrawCallback();

	/**
	 * Sends whatever the field holds, trimmed, with no local check for empty input; the server's
	 * reply arrives in passwordCallback.
	 */
	private void submitPassword() {
		PassportService.verifyPassword(passwordCallback, UserPrefs.getUserId(),
				UserPrefs.getUserToken(), passwordInput.getText().toString()
						.trim());
		progressDialog.show();
	}
	
	/**
	 * A null url is ignored; otherwise the url is handed to SimpleShowWebActivity in the "url"
	 * extra.
	 */
	public void openUrl(String url) {
    	if(url!=null) {
	    	Intent intent = new Intent(this, SimpleShowWebActivity.class);
	    	intent.putExtra("url", url);
	    	startActivity(intent);
    	}
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_id_check);
		bankName = getIntent().getStringExtra("bank");
		bankCardNumber = getIntent().getStringExtra("bankCard");
		target = getIntent().getStringExtra("target");
		type = getIntent().getIntExtra("type",2);
		((TextView) findViewById(android.R.id.title)).setText("密码验证");
		findViewById(R.id.title_left_button).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		((TextView) findViewById(R.id.title_right_button)).setText(R.string.submit);
		findViewById(R.id.title_right_button).setOnClickListener(
				new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						submitPassword();
					}
				});
		
		progressDialog = new LoadingDialog(this, 1, true);
        // Both flags keep the user from dismissing the dialog while a request is pending.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
		
        passwordInput = (EditText) findViewById(R.id.password);
		// The save button and the title's right button both submit the password.
		findViewById(R.id.save).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						submitPassword();
					}
				});
	}
	
	class WithdrawCallback extends MessageHandler {

		@Override
		public void onMessageReceived(Message msg) {
			// The reply can arrive after the user has left, so UI work is skipped once the
			// activity is finishing.
			if (isFinishing()) {
				return;
			}
			progressDialog.dismiss();
			finish();
		}

		@Override
		public void onMessageError(Message msg) {
			System.out.println("aaaaaaaaa  " + msg.arg2);
			if (isFinishing() || !interceptLogout(IdCheckActivity.this, msg)) {
				return;
			}
			progressDialog.dismiss();
            // arg2 carries the server's error code; 10024, 10021 and 9001 each get a fixed
            // message, and any unrecognised code falls back to the network-error toast.
            if (msg != null && msg.arg2 == 10024) {
                Toast.makeText(IdCheckActivity.this, "您今日已提交过提现申请，请明天再来！", Toast.LENGTH_LONG).show();
            } else if (msg != null && msg.arg2 == 10021) {
                Toast.makeText(IdCheckActivity.this, "暂无可提取金额！", Toast.LENGTH_LONG).show();
            } else if (msg != null && msg.arg2 == 9001) {
                Toast.makeText(IdCheckActivity.this, "超过了提现限额！", Toast.LENGTH_LONG).show();
            } else if (msg != null && msg.arg2 == 9002) {
                // For 9002, msg.obj is cast to an IlegalDrawDirectDTO; its error text is shown and
                // its url is passed to openUrl, which ignores a null url.
                IlegalDrawDirectDTO dto = (IlegalDrawDirectDTO) msg.obj;
                if (dto != null) {
                    Toast.makeText(IdCheckActivity.this, dto.getErrInfo(), Toast.LENGTH_LONG).show();
                    openUrl(dto.getUrl());
                } else {
                	ToastUtils.showToast(IdCheckActivity.this, R.drawable.ic_toast_failed,
                			getResources().getString(R.string.network_error));
                }
            } else {
                ToastUtils.showToast(IdCheckActivity.this, R.drawable.ic_toast_failed,
                        getResources().getString(R.string.network_error));
            }
		}
	}
	
	class PasswordCallback extends MessageHandler {

		@Override
		public void onMessageReceived(Message msg) {
			// msg.obj is a map whose "result" entry holds the Boolean verification outcome.
			HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
			boolean result = (Boolean) map.get("result");
			// On a wrong password the dialog is dismissed and the screen stays open so the user
			// can retry.
			if (!result) {
				Toast.makeText(IdCheckActivity.this, "密码不正确,请重试", Toast.LENGTH_SHORT).show();
				progressDialog.dismiss();
				return;
			} else {
				// The flag is set before any branch, so every successful verification records it.
				UserPrefs.setIncomeIdCheck(true);
				AppUtils.getDataManager().addTask(new CacheRequest(ClearIdentityListener.getInstance(), "clear_identity",0, 1, 6000));
				Intent intent = null;
				// For "bind" the intent is only prepared here; since target is not "withdraw",
				// control reaches the else branch below, which starts it.
				if ("bind".equals(target)) {
					intent = new Intent(IdCheckActivity.this, BindBankCardActivity.class);
					intent.putExtra("bank", bankName);
					intent.putExtra("bankCard", bankCardNumber);
					intent.putExtra("balance", getIntent().getDoubleExtra("balance", 0d));
				}
				// A direct withdrawal needs the "type" extra. The balance double is sent as text,
				// so 120.5 becomes "120.5". The dialog stays up until withdrawCallback answers.
				if ("withdraw".equals(target) && getIntent().hasExtra("type")) {
					System.out.println("tixian6666");
					IncomeService.withdrawal(withdrawCallback,UserPrefs.getUserId(), UserPrefs.getUserToken(), String.valueOf(getIntent().getDoubleExtra("balance", 0d)),String.valueOf(type));
				} else {
					if ("bind_alipay".equals(target)) {
						intent = new Intent(IdCheckActivity.this, BindAlipayActivity.class);
					}					
					if ("withdraw".equals(target)) {
						// no method named: the account is chosen on the withdrawal screen (bank, bankCard, alipay, balance)
						intent = new Intent(getIntent()).setClass(IdCheckActivity.this, WithdrawalActivity.class);
					}
					startActivity(intent);
					finish();
				}
			}
		}

		@Override
		public void onMessageError(Message msg) {
			// A failed request dismisses the dialog and leaves the screen open for another try.
			progressDialog.dismiss();
			ToastUtils.showToast(IdCheckActivity.this, R.drawable.ic_toast_failed,
                    getResources().getString(R.string.network_error));
		}

	}

}
