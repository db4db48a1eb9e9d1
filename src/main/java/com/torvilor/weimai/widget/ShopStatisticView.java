/*
 * Draws one line chart of a shop statistic with a title above it. pageIndex chooses the series,
 * its line colour and its title. dataType chooses the x labels: weekday names for 7, and shortened
 * date strings for any other value. setPageIndex and setDataType only store their values, which
 * take effect on the next setData. setData builds the dataset, styles the chart and redraws it.
 * Touch, drag and zoom are all turned off, so the chart stays fixed.
 */
package com.torvilor.weimai.widget;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.torvilor.weimai.R;
import com.torvilor.weimai.dto.v4.ShopStatsData;
import com.torvilor.weimai.dto.v4.ShopStatsItem;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ShopStatisticView extends FrameLayout {
    private LineChart chart;
    private TextView titleView;
    private ShopStatsData data;
    /**
     * 7 gives weekday labels and any other value gives date labels; nothing else in this class
     * reads it.
     */
    private int dataType = 7;
    private int pageIndex = 0;//0-money, 1-order, 2-uv, 3-pv

    public ShopStatisticView(Context context) {
        super(context);
        initViews();
    }

    /**
     * Maps 0 to 6 onto weekday names from Monday to Sunday. Any other value gets an empty label.
     */
    private static String weekdayName(int week) {
        switch (week) {
            case 0:
                return "周一";
            case 1:
                return "周二";
            case 2:
                return "周三";
            case 3:
                return "周四";
            case 4:
                return "周五";
            case 5:
                return "周六";
            case 6:
                return "周日";
        }
        return "";
    }

    private void initViews() {
        inflate(getContext(), R.layout.view_statistic_item, this);
        chart = (LineChart) findViewById(R.id.line_chart);
        titleView = (TextView) findViewById(R.id.tv_title);
    }

    /**
     * Runs on every setData, so the styling is applied again each time. Both y axes, the border
     * and the legend are hidden, and the left axis starts at zero with exactly 5 labels.
     */
    private void styleChart(LineChart chart, LineData lineData) {
        chart.setDrawBorders(false);

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setSpaceBetweenLabels(1);

        chart.getAxisRight().setEnabled(false);

        chart.getAxisLeft().setEnabled(false);
        chart.getAxisLeft().setLabelCount(5, true);

        chart.getAxisLeft().setStartAtZero(true);
        chart.setDescription("");
        chart.setNoDataTextDescription("暂无数据");

        chart.setDrawGridBackground(false);
        chart.setGridBackgroundColor(Color.WHITE);

        chart.setTouchEnabled(false);

        chart.setDragEnabled(false);
        chart.setScaleEnabled(false);

        chart.setPinchZoom(false);
        chart.setBackgroundColor(Color.WHITE);

        // set the data
        chart.setData(lineData);

        // hide the legend
        Legend l = chart.getLegend();
        l.setEnabled(false);
    }

    /**
     * Returns null when no data is set or pageIndex is outside 0 to 3, and getLineData then builds
     * an empty dataset.
     */
    private List<ShopStatsItem> getCurrentData() {
        if (data != null) {
            switch (pageIndex) {
                case 0:
                    return data.getMoney();
                case 1:
                    return data.getOrder();
                case 2:
                    return data.getUv();
                case 3:
                    return data.getPv();
            }
        }
        return null;
    }

    /**
     * UV and PV share the green colour, and an unknown index falls back to the money colour.
     */
    private int getCurrentLineColor() {
        switch (pageIndex) {
            case 0:
                return Color.parseColor("#fd5247");
            case 1:
                return Color.parseColor("#fc8d29");
            case 2:
                return Color.parseColor("#66c245");
            case 3:
                return Color.parseColor("#66c245");
            default:
                return Color.parseColor("#fd5247");
        }
    }

    private String getCurrentTitle() {
        switch (pageIndex) {
            case 0:
                return "店铺收入数";
            case 1:
                return "店铺订单数";
            case 2:
                return "店铺访客数(UV)";
            case 3:
                return "店铺访客数(PV)";
            default:
                return "店铺收入数";
        }
    }

    /**
     * Each entry's x index is its list position i, so xVals[i] is the label under the point
     * yVals[i].
     */
    private LineData getLineData() {
        ArrayList<String> xVals = new ArrayList<String>();
        ArrayList<Entry> yVals = new ArrayList<Entry>();
        List<ShopStatsItem> currentData = getCurrentData();
        if (currentData != null) {
            for (int i = 0; i < currentData.size(); ++i) {
                ShopStatsItem item = currentData.get(i);
                if (dataType == 7) {
                    xVals.add(weekdayName(item.getWeek()));
                } else {
                    String date = item.getDate();
                    // Keeps the characters from index 5 onward, so a value shaped yyyy-MM-dd
                    // becomes MM-dd. Strings of 5 characters or fewer stay whole, and a null date
                    // throws.
                    if (date.length() > 5)
                        date = date.substring(5);
                    xVals.add(date);
                }

                yVals.add(new Entry(item.getNum(), i));
            }
        }

        LineDataSet set1;
        // create a dataset
        set1 = new LineDataSet(yVals, "");
        set1.setLineWidth(1.75f);
        set1.setCircleRadius(3f);
        final int lineColor = getCurrentLineColor();
        set1.setColor(lineColor);
        set1.setCircleColor(lineColor);
        set1.setDrawFilled(true);
        set1.setFillColor(lineColor);
        // An alpha of 128 out of 255 draws the area under the line about half transparent.
        set1.setFillAlpha(128);

        final DecimalFormat twoDecimalFormat = new DecimalFormat("0.00");
        final DecimalFormat integerFormat = new DecimalFormat("0");
        set1.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float v, Entry entry, int i, ViewPortHandler viewPortHandler) {
                // Reads pageIndex each time a label is formatted, not when the formatter is made.
                // For money (index 0), 3.456 shows as "3.46"; for other series, 7.0 shows as "7".
                return pageIndex == 0 ? twoDecimalFormat.format(v) : integerFormat.format(v);
            }
        });

        ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
        dataSets.add(set1); // add the datasets

        // create a data object with the datasets
        LineData data = new LineData(xVals, dataSets);
        return data;
    }

    /**
     * A null value is ignored and the previous chart stays. The title is set from the current
     * pageIndex before the dataset is built.
     */
    public void setData(ShopStatsData data) {
        if (data != null) {
            this.data = data;

            titleView.setText(getCurrentTitle());
            LineData lineData = getLineData();
            styleChart(chart, lineData);

            chart.invalidate();
        }
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    /**
     * Does not redraw; call setData afterwards to apply it.
     */
    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }
}
