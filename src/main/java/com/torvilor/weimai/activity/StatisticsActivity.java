package com.torvilor.weimai.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torvilor.weimai.dto.v4.ShopStatsData;
import com.torvilor.weimai.net.acc.ShopStatsAcc;
import com.torvilor.weimai.net.http.WeimaiHttpResponseHandler;
import com.torvilor.weimai.net.requestparams.ShopStatsParams;
import com.torvilor.weimai.net.result.CommonApiResult;
import com.torvilor.weimai.ui.ScreenBuilder;
import com.torvilor.weimai.widget.ShopStatisticView;
import com.torvilor.weimai.widget.swipe.app.SwipeBackActivity;

/**
 * 店铺统计：收入、订单、访客、浏览量四张折线图，可切换近 7 天 / 近 30 天
 */
public class StatisticsActivity extends SwipeBackActivity {

    private ShopStatisticView[] charts = new ShopStatisticView[4];
    private TextView weekButton;
    private TextView monthButton;
    private int days = 7;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout content = ScreenBuilder.page(this);
        LinearLayout tabs = new LinearLayout(this);
        content.addView(tabs);
        weekButton = ScreenBuilder.button(tabs, "近7天", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                load(7);
            }
        });
        monthButton = ScreenBuilder.button(tabs, "近30天", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                load(30);
            }
        });
        weekButton.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        monthButton.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        ScrollView scrollView = new ScrollView(this);
        LinearLayout chartList = new LinearLayout(this);
        chartList.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(chartList);
        content.addView(scrollView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        for (int i = 0; i < charts.length; i++) {
            charts[i] = new ShopStatisticView(this);
            charts[i].setPageIndex(i);
            chartList.addView(charts[i], new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    ScreenBuilder.dp(this, 220)));
        }
        setContentView(ScreenBuilder.rootOf(content));
        setTitleText("店铺统计");
        showBackButton();
        load(7);
    }

    private void load(final int time) {
        days = time;
        weekButton.setSelected(days == 7);
        monthButton.setSelected(days == 30);
        ShopStatsParams params = new ShopStatsParams();
        params.setTime(Integer.valueOf(time)); // not the base class's setTime(long) (request time)
        new ShopStatsAcc(params, new WeimaiHttpResponseHandler<CommonApiResult<ShopStatsData>>() {
            @Override
            public void onSuccess(CommonApiResult<ShopStatsData> result) {
                if (isFinishing() || time != days) {
                    return;
                }
                for (ShopStatisticView chart : charts) {
                    chart.setDataType(time);
                    chart.setData(result.getData());
                }
            }

            @Override
            public void onFailure(int statusCode, CommonApiResult<ShopStatsData> result) {
                if (!isFinishing()) {
                    WeimaiHttpResponseHandler.handleCommonFailure(StatisticsActivity.this, statusCode, result);
                }
            }
        }).access();
    }
}
