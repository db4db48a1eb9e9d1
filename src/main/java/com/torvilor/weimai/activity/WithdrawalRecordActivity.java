/*
 * Sets up the withdrawal records screen: it inflates the layout and sets the title and back
 * button; the records come from what the layout hosts.
 */
package com.torvilor.weimai.activity;

import android.os.Bundle;

import com.torvilor.weimai.R;
import com.torvilor.weimai.widget.swipe.app.SwipeBackActivity;

/**
 * 提现记录：承载 WithdrawalRecordFragment
 */
public class WithdrawalRecordActivity extends SwipeBackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_withdrawal_record);
        setTitleText("提现记录");
        showBackButton();
    }
}
