/*
 * A ViewPager that reports every touch event to an optional listener before normal dispatch.
 */
package com.torvilor.weimai.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 轮播图 ViewPager：分发触摸事件前先通知监听（用于按下时暂停自动轮播）
 */
public class BannerViewPager extends ViewPager {

    private View.OnTouchListener dispatchTouchEventListener;

    public BannerViewPager(Context context) {
        super(context);
    }

    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnDispatchTouchEventListener(View.OnTouchListener listener) {
        dispatchTouchEventListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (dispatchTouchEventListener != null) {
            // The listener's return value is ignored, so it sees every event, including ones a
            // child later consumes, but cannot stop the pager from handling them.
            dispatchTouchEventListener.onTouch(this, event);
        }
        return super.dispatchTouchEvent(event);
    }
}
