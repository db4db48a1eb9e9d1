/*
 * Pull-to-refresh wrapper around a ListView built from the same attributes. It works out whether
 * the list is at its top or bottom edge from the visible child positions, and an empty list counts
 * as at both edges. It forwards common ListView setters to the inner list and places an empty view
 * over the list inside the wrapper.
 */
package com.torvilor.weimai.widget.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 可下拉刷新的 ListView，getRefreshableView() 返回内部的 ListView。
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context, attrs);
        // Gives the inner list the platform's standard list id.
        listView.setId(android.R.id.list);
        return listView;
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListView listView = getRefreshableView();
        ListAdapter adapter = listView.getAdapter();
        // With no adapter or no rows there is nothing to scroll, so pulling is allowed.
        if (adapter == null || adapter.isEmpty()) {
            return true;
        }
        if (listView.getFirstVisiblePosition() <= 0) {
            View first = listView.getChildAt(0);
            // At the top only when the first row is on screen and its top has not scrolled above
            // the list's top padding; no child laid out yet also counts as ready.
            return first == null || first.getTop() >= listView.getPaddingTop();
        }
        return false;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ListView listView = getRefreshableView();
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null || adapter.isEmpty()) {
            return true;
        }
        int lastVisible = listView.getLastVisiblePosition();
        // The last adapter row must be visible before its bottom is checked.
        if (lastVisible >= listView.getCount() - 1) {
            // Converts the adapter position to a child index; first visible 5 and last visible 9
            // give child 4.
            View last = listView.getChildAt(lastVisible - listView.getFirstVisiblePosition());
            // Ready when that row's bottom is within the list's height minus its bottom padding.
            return last == null || last.getBottom() <= listView.getHeight() - listView.getPaddingBottom();
        }
        return false;
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        getRefreshableView().setOnScrollListener(listener);
    }

    /** 列表为空时显示 emptyView（放在列表所在的位置，仍可下拉刷新） */
    public void setEmptyView(View emptyView) {
        FrameLayout wrapper = getRefreshableViewWrapper();
        // Moves the view out of any other parent into the wrapper, because a view can have only
        // one parent.
        if (emptyView != null && emptyView.getParent() != wrapper) {
            ViewParent parent = emptyView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(emptyView);
            }
            // Added after the list, so it fills the same area on top of it and pulling still works
            // because the wrapper sits inside this container.
            wrapper.addView(emptyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // ListView switches visibility between itself and the empty view as the adapter becomes
        // empty or not.
        getRefreshableView().setEmptyView(emptyView);
    }
}
