/*
 * Builds a discount section in code: a header row with a title and countdown, above a horizontally
 * scrolling row of item cells filled by setItems. The countdown turns the gap between server start
 * and end times into a local deadline. A handler then reposts one task each second to refresh the
 * text until time runs out or stopCountdown removes it. Header and cell clicks both go through
 * openUrl, which opens SimpleWebActivity.
 */
package com.torvilor.weimai.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvilor.weimai.activity.SimpleWebActivity;
import com.torvilor.weimai.dto.v4.DiscountItems;
import com.torvilor.weimai.util.ImageOptions;
import com.torvilor.weimai.widget.image.loader.ImageDisplayer;

import java.util.List;
import java.util.Locale;

/**
 * 限时特惠区：标题栏显示剩余时间倒计时（点击打开活动页），下面横向排列特惠商品（点击打开商品页）。
 */
public class DiscountAreaView extends LinearLayout {

    private TextView countdownView;
    private LinearLayout itemsLayout;
    private String url;
    private long endTimeMillis;
    /**
     * The no-argument Handler posts to the looper of the thread that constructs the view.
     */
    private final Handler handler = new Handler();

    private final Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            updateCountdown();
        }
    };

    public DiscountAreaView(Context context) {
        super(context);
        initViews();
    }

    public DiscountAreaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        int padding = dp(8);
        setOrientation(VERTICAL);

        LinearLayout header = new LinearLayout(getContext());
        header.setOrientation(HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.setPadding(padding, padding, padding, padding);
        TextView titleView = new TextView(getContext());
        titleView.setText("限时特惠");
        titleView.setTextSize(15);
        header.addView(titleView, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        countdownView = new TextView(getContext());
        countdownView.setTextSize(13);
        header.addView(countdownView);
        header.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the field at click time, so setUrl may be called after construction.
                openUrl(url);
            }
        });
        addView(header, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        HorizontalScrollView scrollView = new HorizontalScrollView(getContext());
        scrollView.setHorizontalScrollBarEnabled(false);
        itemsLayout = new LinearLayout(getContext());
        itemsLayout.setOrientation(HORIZONTAL);
        scrollView.addView(itemsLayout);
        addView(scrollView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private int dp(int value) {
        // Truncates instead of rounding: 90 at density 1.33 gives 119.
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setItems(List<DiscountItems> items) {
        itemsLayout.removeAllViews();
        if (items == null) {
            return;
        }
        for (final DiscountItems item : items) {
            LinearLayout cell = new LinearLayout(getContext());
            cell.setOrientation(VERTICAL);
            cell.setPadding(dp(8), 0, dp(8), dp(8));
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cell.addView(image, new LayoutParams(dp(90), dp(90)));
            // Each cell's image is loaded by ImageDisplayer with the product image options.
            ImageDisplayer.getInstance().display(item.getImg(), image, ImageOptions.getProductOptions());
            TextView price = new TextView(getContext());
            price.setText("¥" + item.getPrice());
            cell.addView(price);
            // The struck-through original price is added only when the item has one.
            if (!TextUtils.isEmpty(item.getOriginal_price())) {
                TextView original = new TextView(getContext());
                original.setText("¥" + item.getOriginal_price());
                original.setPaintFlags(original.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                cell.addView(original);
            }
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openUrl(item.getUrl());
                }
            });
            itemsLayout.addView(cell);
        }
    }

    /** 按服务器当前时间和结束时间开始倒计时（单位秒或毫秒，两者一致即可） */
    public void startCountdown(long currentTime, long endTime) {
        // Only the difference of the two times is used, so an offset between the server and device
        // clocks does not shift the countdown.
        long remaining = endTime - currentTime;
        // End times below this threshold are taken as seconds and scaled to milliseconds: 1000 and
        // 4600 give 3,600,000 ms.
        if (endTime < 100000000000L) {
            remaining *= 1000;
        }
        endTimeMillis = System.currentTimeMillis() + remaining;
        // Removing any pending task first keeps a single refresh chain running when the countdown
        // restarts.
        handler.removeCallbacks(countdownTask);
        updateCountdown();
    }

    public void stopCountdown() {
        handler.removeCallbacks(countdownTask);
    }

    private void updateCountdown() {
        // Integer division drops partial seconds, so less than 1000 ms left already counts as
        // ended.
        long seconds = Math.max(0, (endTimeMillis - System.currentTimeMillis()) / 1000);
        if (seconds == 0) {
            countdownView.setText("已结束");
            return;
        }
        // 3725 seconds shows as 01:02:05; hours do not wrap at 24, so 90000 seconds shows
        // 25:00:00.
        countdownView.setText(String.format(Locale.CHINA, "剩余 %02d:%02d:%02d", seconds / 3600, seconds / 60 % 60,
                seconds % 60));
        // Reposting only while time remains means reaching zero ends the chain without
        // stopCountdown.
        handler.postDelayed(countdownTask, 1000);
    }

    private void openUrl(String target) {
        // Null or empty URLs are ignored.
        if (TextUtils.isEmpty(target)) {
            return;
        }
        Intent intent = new Intent(getContext(), SimpleWebActivity.class);
        intent.putExtra(SimpleWebActivity.EXTRA_KEY_URL, target);
        getContext().startActivity(intent);
    }
}
