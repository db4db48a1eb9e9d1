/*
 * Builds one tab view per adapter page in a horizontal row inside the scroll view. It marks the
 * selected tab, reports each tab's selection fraction to a transition listener, and draws a bar
 * under the tab the pages are between. ScrollIndicatorViewPager drives it through setCurrentItem
 * and onPageScrolled, and hears tab taps through OnItemSelectListener. scrollPosition and
 * scrollOffset hold the pager's scroll state; the bar position, the auto-scrolling and the
 * transitions are all derived from them. The first tab can also be redrawn pinned at the left
 * edge, and touches on it are handled before the scroll view sees them.
 */
package com.torvilor.weimai.widget.view.indicator;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.torvilor.weimai.widget.view.indicator.slidebar.ScrollBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 可横向滚动的一排标签，下方画一个跟随页面滑动的滑块；当前标签自动滚到中间。
 * 标签视图由 ScrollIndicatorViewPager.FragmentPagerAdapter.getViewForTab() 提供。
 */
public class ScrollIndicatorView extends HorizontalScrollView implements IndicatorView {

    /**
     * A package-private hook for tab taps, set by the pager binding.
     */
    interface OnItemSelectListener {
        void onItemSelected(int position);
    }

    private final LinearLayout tabsLayout;
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ScrollIndicatorViewPager.FragmentPagerAdapter adapter;
    private ScrollBar scrollBar;
    private OnTransitionListener transitionListener;
    private OnItemSelectListener itemSelectListener;

    /**
     * currentItem is the selected page. scrollPosition is the page on the left side of a swipe,
     * and scrollOffset is the fraction, from 0 to 1, toward the next page.
     */
    private int currentItem = 0;
    private int scrollPosition = 0;
    private float scrollOffset = 0;

    private boolean splitAuto = false;
    private boolean pinnedTabView = false;
    private Drawable pinnedShadow;
    private int pinnedShadowWidth;
    private int pinnedTabBgColor = 0;
    private boolean touchOnPinnedTab = false;

    /**
     * Any change in the adapter's data rebuilds every tab.
     */
    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            buildTabs();
        }

        @Override
        public void onInvalidated() {
            buildTabs();
        }
    };

    public ScrollIndicatorView(Context context) {
        this(context, null);
    }

    public ScrollIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabsLayout = new LinearLayout(context);
        tabsLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Wrap-content width lets the row grow wider than this view so that it can scroll.
        addView(tabsLayout, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public ScrollIndicatorViewPager.FragmentPagerAdapter getIndicatorAdapter() {
        return adapter;
    }

    @Override
    public int getCurrentItem() {
        return currentItem;
    }

    @Override
    public View getItemView(int position) {
        return tabsLayout.getChildAt(position);
    }

    public void setScrollBar(ScrollBar scrollBar) {
        this.scrollBar = scrollBar;
        invalidate();
    }

    public void setOnTransitionListener(OnTransitionListener listener) {
        transitionListener = listener;
        // Applies the new listener to every tab right away.
        updateTabs();
    }

    /** 标签总宽度不足时是否平分整个宽度 */
    public void setSplitAuto(boolean splitAuto) {
        this.splitAuto = splitAuto;
        // Fill-viewport stretches the row to this view's width when the row is narrower, and
        // weight 1 on every tab shares that extra width equally. Weight 0 restores natural widths.
        // Tabs built later get the same weight in buildTabs.
        setFillViewport(splitAuto);
        for (int i = 0; i < tabsLayout.getChildCount(); i++) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabsLayout.getChildAt(i).getLayoutParams();
            lp.weight = splitAuto ? 1 : 0;
        }
        tabsLayout.requestLayout();
    }

    /** 第一个标签是否固定在左侧（其余标签从它下面滚过） */
    public void setPinnedTabView(boolean pinned) {
        pinnedTabView = pinned;
        invalidate();
    }

    /** 固定标签右侧的阴影 */
    public void setPinnedShadow(int drawableRes, int shadowWidth) {
        // Resource 0 removes the shadow.
        pinnedShadow = drawableRes == 0 ? null : getResources().getDrawable(drawableRes);
        pinnedShadowWidth = shadowWidth;
        invalidate();
    }

    public void setPinnedTabBgColor(int color) {
        pinnedTabBgColor = color;
        invalidate();
    }

    void setOnItemSelectListener(OnItemSelectListener listener) {
        itemSelectListener = listener;
    }

    void setAdapter(ScrollIndicatorViewPager.FragmentPagerAdapter newAdapter) {
        // Unregistering first stops the old adapter from triggering further rebuilds.
        if (adapter != null) {
            adapter.unregisterDataSetObserver(dataSetObserver);
        }
        adapter = newAdapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataSetObserver);
        }
        buildTabs();
    }

    void setCurrentItem(int item) {
        currentItem = item;
        // During a swipe the bar stays at the swiped position. Only when no swipe is in progress
        // does the bar jump to the new item.
        if (scrollOffset == 0) {
            scrollPosition = item;
        }
        updateTabs();
        scrollToBar();
        invalidate();
    }

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Pager positions that have no matching tab, such as those arriving before the tabs are
        // built, are ignored.
        if (position < 0 || position >= tabsLayout.getChildCount()) {
            return;
        }
        scrollPosition = position;
        scrollOffset = positionOffset;
        if (scrollBar != null) {
            scrollBar.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
        updateTabs();
        scrollToBar();
        invalidate();
    }

    private void buildTabs() {
        // Old tab views are handed back to the adapter by index as convertView. Removing them
        // first detaches them, so they can be added again.
        List<View> oldTabs = new ArrayList<View>();
        for (int i = 0; i < tabsLayout.getChildCount(); i++) {
            oldTabs.add(tabsLayout.getChildAt(i));
        }
        tabsLayout.removeAllViews();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            View tab = adapter.getViewForTab(i, i < oldTabs.size() ? oldTabs.get(i) : null, tabsLayout);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            lp.weight = splitAuto ? 1 : 0;
            tabsLayout.addView(tab, lp);
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(position);
                }
            });
        }
        // Keeps the selection within the new count: 5 with 3 tabs becomes 2, and any value with no
        // tabs becomes 0.
        if (currentItem >= count) {
            currentItem = Math.max(0, count - 1);
        }
        // Resets the swipe state so the bar sits under the selected tab.
        scrollPosition = currentItem;
        scrollOffset = 0;
        updateTabs();
        invalidate();
    }

    private void selectTab(int position) {
        if (itemSelectListener != null) {
            itemSelectListener.onItemSelected(position);
        }
        setCurrentItem(position);
    }

    /** 刷新各标签的选中状态和过渡效果 */
    private void updateTabs() {
        for (int i = 0; i < tabsLayout.getChildCount(); i++) {
            View tab = tabsLayout.getChildAt(i);
            tab.setSelected(i == currentItem);
            if (transitionListener != null) {
                // Only the two tabs a swipe is between get non-zero values. At scrollPosition 1
                // and offset 0.3, tab 1 gets 0.7, tab 2 gets 0.3 and all others get 0.
                float percent = 0;
                if (i == scrollPosition) {
                    percent = 1 - scrollOffset;
                } else if (i == scrollPosition + 1) {
                    percent = scrollOffset;
                }
                transitionListener.onTransition(tab, i, percent);
            }
        }
    }

    /** 滑块所在标签（插值后）的左边和宽度 */
    private float[] barTabBounds() {
        View tab = tabsLayout.getChildAt(scrollPosition);
        if (tab == null) {
            return null;
        }
        // Interpolates between the tab and its right neighbor. A tab at 0 with width 100 and a
        // next tab at 100 with width 140, at offset 0.5, give left 50 and width 120. Adding the
        // row's left edge converts the result to this view's content coordinates. A null return
        // means there is no tab at scrollPosition.
        float left = tab.getLeft();
        float width = tab.getWidth();
        View next = tabsLayout.getChildAt(scrollPosition + 1);
        if (next != null && scrollOffset > 0) {
            left += (next.getLeft() - tab.getLeft()) * scrollOffset;
            width += (next.getWidth() - tab.getWidth()) * scrollOffset;
        }
        return new float[] { left + tabsLayout.getLeft(), width };
    }

    private void scrollToBar() {
        float[] bounds = barTabBounds();
        if (bounds != null && getWidth() > 0) {
            // Scrolls so that the bar's center lands at this view's center; HorizontalScrollView
            // clamps the value at both ends. Before the first layout the width is 0, so onLayout
            // repeats this call once sizes exist.
            scrollTo((int) (bounds[0] + bounds[1] / 2 - getWidth() / 2), 0);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        scrollToBar();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the children so the bar lies on top of the tabs. Canvas x is in content
        // coordinates here, which matches barTabBounds.
        super.dispatchDraw(canvas);
        float[] bounds = barTabBounds();
        if (scrollBar != null && bounds != null) {
            int barWidth = scrollBar.getWidth((int) bounds[1]);
            float centerX = bounds[0] + bounds[1] / 2;
            barPaint.setColor(scrollBar.getColor());
            // The bar sits on the bottom edge, centered on the tab, with the width that ScrollBar
            // decides.
            canvas.drawRect(centerX - barWidth / 2f, getHeight() - scrollBar.getHeight(), centerX + barWidth / 2f,
                    getHeight(), barPaint);
        }
        View pinnedTab = tabsLayout.getChildAt(0);
        // The pinned copy is only needed once the row has scrolled; at scrollX 0 the real first
        // tab is already at the left.
        if (pinnedTabView && pinnedTab != null && getScrollX() > 0) {
            int left = getScrollX();
            int width = pinnedTab.getWidth();
            canvas.save();
            // Translating by scrollX holds the drawing at the visible left edge while the content
            // scrolls beneath it. The background color hides the tabs passing underneath.
            canvas.translate(left, 0);
            if (pinnedTabBgColor != 0) {
                barPaint.setColor(pinnedTabBgColor);
                canvas.drawRect(0, 0, width, getHeight(), barPaint);
            }
            // Adds the tab's vertical offset, because draw works in the child's own coordinates.
            canvas.translate(0, pinnedTab.getTop() + tabsLayout.getTop());
            pinnedTab.draw(canvas);
            canvas.restore();
            if (pinnedShadow != null) {
                // The shadow bounds are given in content coordinates directly, because the canvas
                // has already been restored.
                pinnedShadow.setBounds(left + width, 0, left + width + pinnedShadowWidth, getHeight());
                pinnedShadow.draw(canvas);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        View pinnedTab = tabsLayout.getChildAt(0);
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Decided once per gesture, on the down event: the touch counts only if it lands on
            // the visible pinned area. Event x is relative to this view's left edge, so it
            // compares directly with the tab width.
            touchOnPinnedTab = pinnedTabView && pinnedTab != null && getScrollX() > 0
                    && event.getX() < pinnedTab.getWidth();
        }
        if (touchOnPinnedTab) {
            // 固定的第一个标签盖在其它标签上面，点击它选中第一页
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                touchOnPinnedTab = false;
                selectTab(0);
            }
            // Every event of that gesture is consumed, so the scroll view neither scrolls nor
            // passes the events to the tab underneath.
            return true;
        }
        return super.dispatchTouchEvent(event);
    }
}
