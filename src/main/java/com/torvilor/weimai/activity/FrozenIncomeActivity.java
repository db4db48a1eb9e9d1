/*
 * Shows a user's frozen income split into a total, an amount waiting on confirmed receipt and an
 * amount inside the seven-day return window. The three rows are first filled from an empty
 * FrozenIncomeDTO, so figures appear before the request returns. IncomeService.getFrozenIncome,
 * called with the stored user id and token, then rebinds them when a FrozenIncomeDTO arrives.
 */
package com.torvilor.weimai.activity;

import android.os.Bundle;
import android.os.Message;
import android.widget.TextView;

import com.torvilor.weimai.R;
import com.torvilor.weimai.app.MessageHandler;
import com.torvilor.weimai.dto.FrozenIncomeDTO;
import com.torvilor.weimai.service.IncomeService;
import com.torvilor.weimai.util.AppUtils;
import com.torvilor.weimai.util.ToastUtils;
import com.torvilor.weimai.util.UserPrefs;
import com.torvilor.weimai.widget.swipe.app.SwipeBackActivity;

/**
 * 冻结收益：总冻结金额、未确认收货订单的收益、七天退换期内的收益
 */
public class FrozenIncomeActivity extends SwipeBackActivity {

    private TextView allText;
    private TextView frozenText;
    private TextView sevenDayText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_frozen_income);
        allText = (TextView) findViewById(R.id.frozen_all);
        frozenText = (TextView) findViewById(R.id.frozen_unreceived);
        sevenDayText = (TextView) findViewById(R.id.frozen_seven_day);
        setTitleText("冻结收益");
        showBackButton();
        bind(new FrozenIncomeDTO());
        IncomeService.getFrozenIncome(new MessageHandler() {
            @Override
            public void onMessageReceived(Message msg) {
                // Results that arrive while the activity is finishing, or whose payload is not a
                // FrozenIncomeDTO, are ignored, so the placeholder values stay.
                if (!isFinishing() && msg.obj instanceof FrozenIncomeDTO) {
                    bind((FrozenIncomeDTO) msg.obj);
                }
            }

            @Override
            public void onMessageError(Message msg) {
                if (!isFinishing()) {
                    ToastUtils.showToast(FrozenIncomeActivity.this, "获取冻结收益失败");
                }
            }
        }, UserPrefs.getUserId(), UserPrefs.getUserToken());
    }

    private void bind(FrozenIncomeDTO income) {
        // g1 feeds the unreceived row and g2 the seven-day row; each value goes through
        // AppUtils.formatPrice before the yuan unit is appended.
        allText.setText("冻结总额：" + AppUtils.formatPrice(income.getAll()) + " 元");
        frozenText.setText("待确认收货：" + AppUtils.formatPrice(income.getG1()) + " 元");
        sevenDayText.setText("七天退换期内：" + AppUtils.formatPrice(income.getG2()) + " 元");
    }
}
