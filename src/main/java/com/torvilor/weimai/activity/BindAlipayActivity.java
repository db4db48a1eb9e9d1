/*
 * Lets the user enter an Alipay account and save it; the title-bar button and the in-page save
 * button both call submitAlipayAccount. A submit checks the text is non-empty, shows a blocking
 * loading dialog, then calls IncomeService.bindAlipay with the stored user id and token.
 * AlipayBindCallback then closes the screen on success, or dismisses the dialog and shows an error
 * toast on failure.
 */
package com.torvilor.weimai.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.torvilor.weimai.R;
import com.torvilor.weimai.app.MessageHandler;
import com.torvilor.weimai.service.IncomeService;
import com.torvilor.weimai.ui.BaseActivity;
import com.torvilor.weimai.util.ToastUtils;
import com.torvilor.weimai.util.UserPrefs;
import com.torvilor.weimai.widget.LoadingDialog;

public class BindAlipayActivity extends BaseActivity {

	private LoadingDialog progressDialog;

	private EditText alipayInput;

	/**
	 * One handler for the activity's whole life; it receives the outcome of every submit.
	 */
	private AlipayBindCallback callback = new AlipayBindCallback();

	public class AlipayBindCallback extends MessageHandler {

		@Override
		public void onMessageReceived(Message msg) {
			progressDialog.dismiss();
			finish();
		}

		@Override
		public void onMessageError(Message msg) {
			// Once the activity is finishing, its dialog and toasts are no longer touched.
			if (BindAlipayActivity.this.isFinishing()) {
				return;
			}

			// A false result from interceptLogout ends handling here, before the dialog is
			// dismissed.
			if (!interceptLogout(BindAlipayActivity.this, msg)) {
				return;
			}

			progressDialog.dismiss();
			// arg2 carries the server's error code; any other code, or a null message, gets the
			// generic network-error toast.
			if (msg != null && msg.arg2 == 10030) {// 今日内不能重复操作
				Toast.makeText(BindAlipayActivity.this, "您今日已修改过支付宝账户，请明天再来！",
						Toast.LENGTH_LONG).show();
			} else {
				ToastUtils.showToast(
						BindAlipayActivity.this,
						R.drawable.ic_toast_failed,
						BindAlipayActivity.this.getResources().getString(
								R.string.network_error));
			}
		}
	}

	private void submitAlipayAccount() {
		CharSequence aliAccount = alipayInput.getText();
		// isEmpty catches null and zero-length text only, so an all-space account is still sent.
		if (TextUtils.isEmpty(aliAccount)) {
			Toast.makeText(BindAlipayActivity.this, "请输入您的支付宝账户",
					Toast.LENGTH_LONG).show();
		} else {
			progressDialog.show();
			IncomeService.bindAlipay(callback, UserPrefs.getUserId(),
					UserPrefs.getUserToken(), aliAccount.toString());
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_bind_alipay_v2);

		TextView title = (TextView) findViewById(android.R.id.title);
		title.setText("绑定支付宝");

		View backButton = findViewById(R.id.title_left_button);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BindAlipayActivity.this.finish();
			}
		});

		TextView mSaveBtn = (TextView) findViewById(R.id.title_right_button);
		mSaveBtn.setText(R.string.save);
		findViewById(R.id.title_right_button).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						submitAlipayAccount();
					}
				});

		alipayInput = (EditText) findViewById(R.id.alipay_info);

		progressDialog = new LoadingDialog(this, 1, true);
		// Both flags keep the dialog open until the callback dismisses it, so a second submit
		// cannot start while a request is pending.
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);

		findViewById(R.id.save).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						submitAlipayAccount();
					}
				});
	}
}
