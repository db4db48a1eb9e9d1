/*
 * Supplies a plain ScrollView as the pullable content and tells the base class when that
 * ScrollView is at its top or bottom edge, which is when a pull from that end may begin.
 */
package com.torvilor.weimai.widget.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * 可下拉刷新的 ScrollView；布局文件中写在本控件内的内容放进内部的 ScrollView。
 */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

    public PullToRefreshScrollView(Context context) {
        super(context);
    }

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
        ScrollView scrollView = new ScrollView(context, attrs);
        // The ScrollView is built from this view's own attributes, so it would also take the
        // layout's android:id; clearing the id keeps the two views from sharing it.
        scrollView.setId(View.NO_ID);
        return scrollView;
    }

    @Override
    protected boolean isReadyForPullStart() {
        return getRefreshableView().getScrollY() <= 0;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ScrollView scrollView = getRefreshableView();
        View content = scrollView.getChildAt(0);
        if (content == null) {
            return true;
        }
        // Content height minus the inner viewport height. For example, content 1500 and a view 800
        // high with 20 padding on each side give 1500 - 760 = 740, so a scrollY of 740 or more
        // counts as the bottom. Content shorter than the viewport gives a negative value and is
        // always ready.
        int maxScroll = content.getHeight() - (scrollView.getHeight() - scrollView.getPaddingTop()
                - scrollView.getPaddingBottom());
        return scrollView.getScrollY() >= maxScroll;
    }
}
