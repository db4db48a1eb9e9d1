package com.torvilor.weimai.activity;

import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.torvilor.weimai.R;
import com.torvilor.weimai.ui.ScreenBuilder;
import com.torvilor.weimai.ui.WithdrawalRecordFragment;
import com.torvilor.weimai.widget.swipe.app.SwipeBackActivity;

/**
 * 提现记录：承载 WithdrawalRecordFragment
 */
public class WithdrawalRecordActivity extends SwipeBackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout content = ScreenBuilder.page(this);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.container);
        content.addView(container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        setContentView(ScreenBuilder.rootOf(content));
        setTitleText("提现记录");
        showBackButton();
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new WithdrawalRecordFragment()).commit();
        }
    }
}
