/*
 * Lets the user pick a bank card or Alipay as the payout method and submits a withdrawal of the
 * whole balance passed in the Intent. onCreate shows only the accounts whose details arrived as
 * extras, and both the title's right button and the save button call submitWithdrawal with that
 * balance. During the IncomeService request a non-cancelable loading dialog covers the screen.
 * WithdrawCallback then dismisses it and either finishes on success or shows the server's error
 * text or a generic failure.
 */
package com.torvilor.weimai.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.torvilor.weimai.R;
import com.torvilor.weimai.app.MessageHandler;
import com.torvilor.weimai.dto.IlegalDrawDirectDTO;
import com.torvilor.weimai.service.IncomeService;
import com.torvilor.weimai.ui.BaseActivity;
import com.torvilor.weimai.util.UserPrefs;
import com.torvilor.weimai.util.AppUtils;
import com.torvilor.weimai.widget.LoadingDialog;

public class WithdrawalActivity extends BaseActivity {
	/**
	 * 0 means no method chosen, 1 the bank card and 2 Alipay. WithdrawTypeClickListener sets it,
	 * and it is sent to the server as a string.
	 */
	int withdrawType = 0;
    TextView bankCardView;
    TextView alipayView;
    private TextView withdrawalText;
    LoadingDialog loadingDialog;

    /**
     * Refuses to submit until a method is picked. Amount and type go out as strings, so 12.5 with
     * type 2 becomes "12.5" and "2".
     */
    private void submitWithdrawal(final double amount) {
        if (withdrawType == 0) {
            Toast.makeText(this, "请选择提现方式", Toast.LENGTH_LONG).show();
            return;
        }
        loadingDialog.show();
        IncomeService.withdrawal(withdrawCallback,
        		UserPrefs.getUserId(), UserPrefs.getUserToken(),
        		String.valueOf(amount),
        		String.valueOf(withdrawType)
        		);
    }

    private WithdrawCallback withdrawCallback = new WithdrawCallback(this);

    /**
     * One listener serves both account views and tells them apart by comparing the clicked view
     * with bankCardView.
     */
    private WithdrawTypeClickListener infoClickListener = new WithdrawTypeClickListener(this);



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.act_withdrawal);
        // Captured by both submit buttons; a missing extra gives 0, which would then be submitted
        // as the amount.
        final double balance = getIntent().getDoubleExtra("balance", 0d);

        ((TextView) findViewById(android.R.id.title)).setText("提现");
        findViewById(R.id.title_left_button).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                finish();
            }
        });

        ((TextView) findViewById(R.id.title_right_button)).setText("提现");
        findViewById(R.id.title_right_button).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                submitWithdrawal(balance);
            }
        });

        String bankName=getIntent().getStringExtra("bank");
        String bankCardNo=getIntent().getStringExtra("bankCard");
        String alipayNo=getIntent().getStringExtra("alipay");
        bankCardView = (TextView) findViewById(R.id.bank_card_info);

        // An account with missing details is hidden and gets no listener, so it cannot become the
        // withdrawal type.
        if (TextUtils.isEmpty(bankName) || TextUtils.isEmpty(bankCardNo)) {
			bankCardView.setVisibility(View.GONE);
		} else {
			bankCardView.setOnClickListener(infoClickListener);
			// only the part of the bank name before the first comma is shown
			bankCardView.setText(bankName.split(",")[0]+"\n"+AppUtils.maskBankCard(bankCardNo));
		}
        alipayView=(TextView)findViewById(R.id.alipay_info);
        if (TextUtils.isEmpty(alipayNo)) {
			alipayView.setVisibility(View.GONE);
		} else {
			alipayView.setText(AppUtils.maskAccount(alipayNo));
	        alipayView.setOnClickListener(infoClickListener);
		}

        withdrawalText=(TextView)findViewById(R.id.income_withdrawal);
        withdrawalText.setText("最多可提取"+AppUtils.formatPrice(balance)+"元");

        // Cannot be cancelled by back or an outside touch, so the screen waits for
        // WithdrawCallback to dismiss it.
        loadingDialog = new LoadingDialog(this, 1, true);
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);

        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                submitWithdrawal(balance);
            }
        });
    }

    static class WithdrawCallback extends MessageHandler {
        private final WithdrawalActivity activity;

        WithdrawCallback(WithdrawalActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onMessageReceived(Message msg) {
            // Skips all UI work if the screen is already closing.
            if (activity.isFinishing()) {
                return;
            }
            activity.loadingDialog.dismiss();
            Toast.makeText(activity, "提现申请已提交", Toast.LENGTH_SHORT).show();
            activity.finish();
        }

        @Override
        public void onMessageError(Message msg) {
            if (activity.isFinishing()) {
                return;
            }
            activity.loadingDialog.dismiss();
            // When interceptLogout returns false, the handler stops after dismissing the dialog
            // and shows no toast.
            if (!interceptLogout(activity, msg)) {
                return;
            }
            // Uses the server's text only when the reply carries an IlegalDrawDirectDTO with a
            // non-empty error message; anything else gets the generic message.
            if (msg != null && msg.obj instanceof IlegalDrawDirectDTO
                    && !TextUtils.isEmpty(((IlegalDrawDirectDTO) msg.obj).getErrInfo())) {
                Toast.makeText(activity, ((IlegalDrawDirectDTO) msg.obj).getErrInfo(), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(activity, "提现失败，请稍后重试", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * 选择提现方式：1 银行卡，2 支付宝
     */
    static class WithdrawTypeClickListener implements View.OnClickListener {
        private final WithdrawalActivity activity;

        WithdrawTypeClickListener(WithdrawalActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Any view other than the bank card view counts as Alipay. Both views' selected states
            // are then set so only the chosen one appears selected.
            activity.withdrawType = v == activity.bankCardView ? 1 : 2;
            activity.bankCardView.setSelected(activity.withdrawType == 1);
            activity.alipayView.setSelected(activity.withdrawType == 2);
        }
    }
}
