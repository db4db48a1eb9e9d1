/*
 * Shows the withdrawable balance together with the user's bound bank card and Alipay account, and
 * routes to the binding or withdrawal screens. onCreate first shows the balance passed in the
 * Intent. Each onResume then asks IncomeService for the account details and the current balance,
 * and their callbacks refresh the views and fill user, bankBound and alipayBound. The click
 * handlers do nothing until user has arrived. navigate() passes the account details and raw
 * balance on to the next screen, sending the user through identity checking first if that has not
 * been done.
 */
package com.torvilor.weimai.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.torvilor.weimai.R;
import com.torvilor.weimai.service.IncomeService;
import com.torvilor.weimai.app.MessageHandler;
import com.torvilor.weimai.dto.IncomeDTO;
import com.torvilor.weimai.dto.UserDTO;
import com.torvilor.weimai.ui.BaseActivity;
import com.torvilor.weimai.util.UserPrefs;
import com.torvilor.weimai.util.AppUtils;

public class UserIncomeActivity extends BaseActivity {
    /**
     * The view's tag holds the raw balance as a Double; navigate() reads it from there instead of
     * parsing the displayed text.
     */
    TextView balanceView;
    TextView bankCardView;
    TextView alipayView;

    /**
     * Set by IncomeUserInfoCallback. A bank counts as bound only when both the bank name and card
     * number are non-empty; Alipay needs a non-empty account.
     */
    boolean bankBound;
    boolean alipayBound;
    /**
     * Null until the first bank-card response arrives; the click listeners check it before calling
     * navigate.
     */
    UserDTO user;

    private MessageHandler balanceListener = new IncomeBalanceCallback(this);

    /**
     * Expects user to be loaded and balanceView's tag to hold a Double. Valid targets are bind,
     * bind_alipay and withdraw. When the identity check is still pending, the target travels as an
     * extra instead of choosing the screen here.
     */
    final void navigate(String target) {
        Intent i = new Intent();
        i.putExtra("bank", user.getBank());
        i.putExtra("bankCard",user.getBankCard());
        i.putExtra("identity", user.getIdentity());
        i.putExtra("alipay", user.getAlipay());
        i.putExtra("balance", ((Double) balanceView.getTag()).doubleValue());
        if(!UserPrefs.isIncomeIdCheck()) {
            // identity has to be checked first, the check screen continues to the target
            i.setClass(this, IdCheckActivity.class);
            i.putExtra("target", target);
        }else {
            if("bind".equals(target)) {
                i.setClass(this, BindBankCardActivity.class);
            }
            if("bind_alipay".equals(target)) {
                i.setClass(this, BindAlipayActivity.class);
            }
            if("withdraw".equals(target)) {
                i.setClass(this, WithdrawalActivity.class);
            }
        }
        startActivity(i);
    }

    private IncomeUserInfoCallback loginCallback = new IncomeUserInfoCallback(this);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.act_user_income);
        setTitleText("提现");
        View btnBack = findViewById(R.id.title_left_button);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Falls back to 0 when no balance extra is given; the value from getIncome replaces it
        // once the server answers.
        double balance = getIntent().getDoubleExtra("balance", 0d);
        balanceView = (TextView) findViewById(R.id.income_balance);
        balanceView.setText(AppUtils.formatPrice(balance));
        // the raw balance is kept on the view and passed on by navigate()
        balanceView.setTag(balance);

        bankCardView = (TextView) findViewById(R.id.bank_card_info);
        bankCardView.setText("绑定银行卡");
        bankCardView.setOnClickListener(new BindBankCardClickListener(this));
        alipayView = (TextView) findViewById(R.id.alipay_info);
        alipayView.setText("绑定支付宝");
        alipayView.setOnClickListener(new BindAlipayClickListener(this));

        findViewById(R.id.income_withdrawal).setOnClickListener(new WithdrawClickListener(this));
    }

    /**
     * Shown when the bound bank record lacks its location and branch parts; confirming leads to
     * the bank binding flow.
     */
    final void showCompleteBankInfoDialog() {
        new AlertDialog.Builder(this).setTitle("完善银行卡信息").setMessage("请完善您的银行信息,包括开户地,支行信息").setPositiveButton("确定", new CompleteBankInfoListener(this)).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both requests run on every resume, so coming back from a bind or withdrawal screen
        // refreshes the accounts and the balance.
        IncomeService.getBankCard(loginCallback, UserPrefs.getUserId(), UserPrefs.getUserToken());
        IncomeService.getIncome(balanceListener,UserPrefs.getUserId(),UserPrefs.getUserToken());
    }

    static class IncomeBalanceCallback extends MessageHandler {
        private final UserIncomeActivity activity;

        IncomeBalanceCallback(UserIncomeActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onMessageReceived(Message msg) {
            // msg.obj is expected to be an IncomeDTO. The tag is updated along with the text so
            // navigate passes on the new balance.
            IncomeDTO income = (IncomeDTO) msg.obj;
            activity.balanceView.setText(AppUtils.formatPrice(income.getBalance()));
            activity.balanceView.setTag(income.getBalance());
        }

        @Override
        public void onMessageError(Message msg) {
            // On error the view keeps its previous balance; only interceptLogout is consulted.
            interceptLogout(activity, msg);
        }
    }

    static class IncomeUserInfoCallback extends MessageHandler {
        private final UserIncomeActivity activity;

        IncomeUserInfoCallback(UserIncomeActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onMessageReceived(Message msg) {
            UserDTO user = (UserDTO) msg.obj;
            activity.user = user;
            activity.bankBound = !TextUtils.isEmpty(user.getBank()) && !TextUtils.isEmpty(user.getBankCard());
            activity.alipayBound = !TextUtils.isEmpty(user.getAlipay());
            if (activity.bankBound) {
                // Shows the bank string up to its first comma above the masked card number; for
                // example, "A,B,C" shows A.
                activity.bankCardView.setText(user.getBank().split(",")[0] + "\n" + AppUtils.maskBankCard(user.getBankCard()));
            }
            if (activity.alipayBound) {
                activity.alipayView.setText(AppUtils.maskAccount(user.getAlipay()));
            }
        }

        @Override
        public void onMessageError(Message msg) {
            interceptLogout(activity, msg);
        }
    }

    static class BindBankCardClickListener implements View.OnClickListener {
        private final UserIncomeActivity activity;

        BindBankCardClickListener(UserIncomeActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Ignored until the user details have loaded, because navigate reads them.
            if (activity.user != null) {
                activity.navigate("bind");
            }
        }
    }

    static class BindAlipayClickListener implements View.OnClickListener {
        private final UserIncomeActivity activity;

        BindAlipayClickListener(UserIncomeActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            if (activity.user != null) {
                activity.navigate("bind_alipay");
            }
        }
    }

    static class WithdrawClickListener implements View.OnClickListener {
        private final UserIncomeActivity activity;

        WithdrawClickListener(UserIncomeActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            if (activity.user == null) {
                return;
            }
            // No bound account gives a toast. A bound bank whose string has fewer than 3 comma
            // parts asks for completion, so "A,B" opens the dialog while "A,B,C" proceeds. A user
            // with only Alipay skips the bank check entirely.
            if (!activity.bankBound && !activity.alipayBound) {
                Toast.makeText(activity, "请先绑定银行卡或支付宝", Toast.LENGTH_SHORT).show();
            } else if (activity.bankBound && activity.user.getBank().split(",").length < 3) {
                // 开户地、支行信息不全
                activity.showCompleteBankInfoDialog();
            } else {
                activity.navigate("withdraw");
            }
        }
    }

    static class CompleteBankInfoListener implements DialogInterface.OnClickListener {
        private final UserIncomeActivity activity;

        CompleteBankInfoListener(UserIncomeActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Goes through navigate, so the identity check still applies before binding.
            activity.navigate("bind");
        }
    }

}
