/*
 * A ScrollView that passes the new vertical scroll offset to one optional listener each time the
 * scroll position changes.
 */
package com.torvilor.weimai.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 滚动时回调当前纵向滚动位置的 ScrollView
 */
public class CustomListenerScrollView extends ScrollView {

    public interface OnScrollListener {
        void onScroll(int scrollY);
    }

    private OnScrollListener onScrollListener;

    public CustomListenerScrollView(Context context) {
        super(context);
    }

    public CustomListenerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        onScrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollListener != null) {
            // Only the top offset t is passed; horizontal offsets and the previous position are
            // dropped.
            onScrollListener.onScroll(t);
        }
    }
}
