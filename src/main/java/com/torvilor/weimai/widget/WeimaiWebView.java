/*
 * A WebView that sends every scroll position change to one optional listener, passing only the new
 * horizontal and vertical offsets.
 */
package com.torvilor.weimai.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 自定义WebView
 */
public class WeimaiWebView extends WebView {

    private static final String TAG = WeimaiWebView.class.getSimpleName();

    private OnScrollListener scrollListener;

    public WeimaiWebView(Context context) {
        super(context);
    }

    public WeimaiWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WeimaiWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            // Called after the superclass has handled the scroll; the old offsets are not passed
            // on.
            scrollListener.onScroll(l, t);
        }
    }

    /**
     * Replaces any earlier listener, and null stops the callbacks.
     */
    public void setOnScrollListener(OnScrollListener l) {
        scrollListener = l;
    }

    public  interface OnScrollListener {
        public void onScroll(int l, int t);
    }
}
