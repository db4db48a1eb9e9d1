/*
 * Collects a real name and an identity number typed twice and checks them locally. Valid input is
 * sent to IncomeService.updateUserInfo, and the "source" extra then picks the next step: open
 * BindBankCardActivity, return RESULT_OK to the caller, or open BindAlipayActivity.
 */
package com.torvilor.weimai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.torvilor.weimai.R;
import com.torvilor.weimai.service.IncomeService;
import com.torvilor.weimai.ui.BaseActivity;
import com.torvilor.weimai.util.UserPrefs;

/**
 * 绑定身份信息
 */
public class IdentityActivity extends BaseActivity {
	
	private EditText realNameInput;
	private EditText identityInput;
	private EditText identityConfirmInput;
	private int source; // 0为绑定银行卡，-1为返回结果，其他为绑定支付宝

	/**
	 * Checks run in order and stop at the first failure: empty name, empty number, empty
	 * confirmation, mismatch, then length. Only 15 or 18 characters pass, so a matching
	 * 17-character entry gets the invalid-number toast.
	 */
	private void submit() {
		String realName = realNameInput.getText().toString().trim();
		String identity = identityInput.getText().toString().trim();
		String identityConfirm = identityConfirmInput.getText().toString()
				.trim();
		if (TextUtils.isEmpty(realName)) {
			Toast.makeText(this, "真实姓名不能为空", Toast.LENGTH_LONG).show();
		} else if (TextUtils.isEmpty(identity)) {
			Toast.makeText(this, "身份证号不能为空", Toast.LENGTH_LONG).show();
		} else if (TextUtils.isEmpty(identityConfirm)) {
			Toast.makeText(this, "身份证号不能为空", Toast.LENGTH_LONG).show();
		} else if (!identity.equals(identityConfirm)) {
			Toast.makeText(this, "身份证号输入不一致", Toast.LENGTH_LONG).show();
		}else if (identity.length() == 15 || identity.length() == 18) {
			// realName and identity ride in this intent to the next binding screen; the RESULT_OK
			// path returns a fresh empty intent instead, so the caller receives neither.
			Intent i = new Intent();
			i.putExtra("realName", realName);
			i.putExtra("identity", identity);
			// The update is sent without a callback and before routing, so navigation does not
			// wait for its outcome.
			IncomeService.updateUserInfo(UserPrefs.getUserId(),
					UserPrefs.getUserToken(), identity, realName);
			if (source == 0) {
				i.setClass(IdentityActivity.this, BindBankCardActivity.class);
				i.putExtra("source", 1);
			} else if (source == -1) {
				setResult(RESULT_OK, new Intent());
				finish();
				return;
			} else {
				i.setClass(IdentityActivity.this, BindAlipayActivity.class);
				i.putExtra("source", 3);
			}
			startActivity(i);
			finish();
		} else {
			Toast.makeText(this, "身份证号不正确", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_identity);
		((TextView) findViewById(android.R.id.title)).setText("身份认证");
		// A missing extra defaults to 0, which means the bank-card path.
		source = getIntent().getIntExtra("source", 0);
		findViewById(R.id.title_left_button).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		((TextView) findViewById(R.id.title_right_button)).setText(R.string.next);
		findViewById(R.id.title_right_button).setOnClickListener(
				new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						submit();
					}
				});
		realNameInput = (EditText) findViewById(R.id.income_real_name);
		identityInput = (EditText) findViewById(R.id.income_identity);
		identityConfirmInput = (EditText) findViewById(R.id.income_identity_confirm);
		// Save and the title's right button both call submit.
		findViewById(R.id.save).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						submit();
					}
				});
	}

}
