/*
 * Shows shop statistics in four chart views and reloads them for a 7- or 30-day range. onCreate
 * creates the charts with page indexes 0 to 3 and loads 7 days. Each range tap calls load, which
 * records the range in days, updates the button selection and requests the stats. A response is
 * applied only if its range still equals days, so a slow earlier reply cannot overwrite a newer
 * range.
 */
package com.torvilor.weimai.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvilor.weimai.R;
import com.torvilor.weimai.dto.v4.ShopStatsData;
import com.torvilor.weimai.net.acc.ShopStatsAcc;
import com.torvilor.weimai.net.http.WeimaiHttpResponseHandler;
import com.torvilor.weimai.net.requestparams.ShopStatsParams;
import com.torvilor.weimai.net.result.CommonApiResult;
import com.torvilor.weimai.util.DensityUtil;
import com.torvilor.weimai.widget.ShopStatisticView;
import com.torvilor.weimai.widget.swipe.app.SwipeBackActivity;

/**
 * 店铺统计：收入、订单、访客、浏览量四张折线图，可切换近 7 天 / 近 30 天
 */
public class StatisticsActivity extends SwipeBackActivity {

    /**
     * Four chart views, one per page index, created in onCreate.
     */
    private ShopStatisticView[] charts = new ShopStatisticView[4];
    private TextView weekButton;
    private TextView monthButton;
    /**
     * The most recently requested range; responses are compared against it.
     */
    private int days = 7;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_statistics);
        weekButton = (TextView) findViewById(R.id.stats_week);
        monthButton = (TextView) findViewById(R.id.stats_month);
        weekButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                load(7);
            }
        });
        monthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                load(30);
            }
        });
        LinearLayout chartList = (LinearLayout) findViewById(R.id.stats_charts);
        for (int i = 0; i < charts.length; i++) {
            charts[i] = new ShopStatisticView(this);
            charts[i].setPageIndex(i);
            // Each chart is full width and 220 dp tall, converted to pixels.
            chartList.addView(charts[i], new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    DensityUtil.dip2px(this, 220)));
        }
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
                // Example: tapping 30 and then 7 sets days to 7, so a late 30-day reply is
                // dropped. The same data object is then passed to every chart, and each shows its
                // own page index.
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
