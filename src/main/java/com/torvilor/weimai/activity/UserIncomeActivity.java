package com.torvilor.weimai.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torvilor.weimai.R;
import com.torvilor.weimai.api.UserApi;
import com.torvilor.weimai.app.ApiCallback;
import com.torvilor.weimai.dto.UserDTO;
import com.torvilor.weimai.ui.BaseActivity;
import com.torvilor.weimai.utils.AppSession;
import com.torvilor.weimai.utils.AppUtils;

public class UserIncomeActivity extends BaseActivity {
    TextView balanceView;
    TextView bankCardView;
    TextView alipayView;

    boolean bankBound;
    boolean alipayBound;
    UserDTO user;

    private ApiCallback balanceListener = new IncomeBalanceCallback(this);

    final void navigate(String target) {
        Intent i = new Intent();
        i.putExtra("bank", user.getBank());
        i.putExtra("bankCard",user.getBankCard());
        i.putExtra("identity", user.getIdentity());
        i.putExtra("alipay", user.getAlipay());
        i.putExtra("balance", ((Double) balanceView.getTag()).doubleValue());
        if(!AppSession.isIdentityVerified()) {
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
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        requestWindowFeature(1);
        setContentView(R.layout.act_user_income);
        setTitleText("提现");
        View btnBack = findViewById(R.id.title_left_button);
        btnBack.setVisibility(0);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        double balance = getIntent().getDoubleExtra("balance", 0d);
        balanceView = (TextView) findViewById(R.id.income_balance);
        balanceView.setText(AppUtils.formatMoney(balance));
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

    final void showCompleteBankInfoDialog() {
        new AlertDialog.Builder(this).setTitle("完善银行卡信息").setMessage("请完善您的银行信息,包括开户地,支行信息").setPositiveButton("确定", new CompleteBankInfoListener(this)).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        UserApi.getUserInfo(loginCallback, AppSession.getUserId(), AppSession.getToken());
        UserApi.getBalance(balanceListener,AppSession.getUserId(),AppSession.getToken());
    }

}
