/*
 * Shows items from an AbstractWheelAdapter as a vertical wheel. It keeps only the selected item
 * and a few neighbors as child views, placed around the center according to currentItem and
 * scrollingOffset. Drags, flings and taps all end up in doScroll, which moves the offset and
 * switches currentItem each time the offset passes a full item height, rebuilding the children.
 * Animations run on a Scroller whose position computeScroll turns into deltas. justify snaps to
 * the nearest item, and finishScrolling clears the offset and notifies listeners.
 */
package com.torvilor.weimai.widget.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.torvilor.weimai.widget.wheel.adapters.AbstractWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖直滚轮选择器：中间一行是当前项，拖动/快速滑动后停在最近的一项上。
 * 当前项改变时回调 WheelChangedListener，开始/停止滚动时回调 OnWheelScrollListener。
 */
public class WheelView extends ViewGroup {

    /**
     * Length in milliseconds of the snap animation and the tap-to-item animation.
     */
    private static final int JUSTIFY_DURATION = 300;

    private AbstractWheelAdapter adapter;
    private int currentItem = 0;
    /**
     * Rows shown at once; the measured height is this many item heights.
     */
    private int visibleItems = 5;
    /**
     * Taken from the tallest child in onMeasure; it stays 0 until the first measure.
     */
    private int itemHeight = 0;
    /** 当前项相对中间位置的偏移（像素），手指下移为正 */
    private int scrollingOffset = 0;
    /** 第一个子视图对应的项 */
    private int firstItemIndex = 0;

    private Drawable centerDrawable;
    private int[] shadowColors = new int[] { 0xFF111111, 0x00AAAAAA, 0x00AAAAAA };
    private GradientDrawable topShadow;
    private GradientDrawable bottomShadow;

    private final List<WheelChangedListener> changingListeners = new ArrayList<WheelChangedListener>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
    /**
     * Holds the old children only during buildItems, so the adapter can reuse them; the list is
     * empty between calls.
     */
    private final List<View> recycledItems = new ArrayList<View>();

    private final Scroller scroller;
    private VelocityTracker velocityTracker;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    /**
     * scrollingPerformed is true from the first real drag or tap scroll until finishScrolling.
     * justifying marks a running snap animation, as opposed to a fling.
     */
    private boolean scrollingPerformed = false;
    private boolean justifying = false;
    /**
     * The scroller position already applied, so each frame applies only the change since then.
     */
    private int lastScrollY;
    /**
     * lastTouchY is the touch position already turned into scroll; downY is where the gesture
     * began, used for the touch-slop test.
     */
    private float lastTouchY;
    private float downY;
    private final int touchSlop;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        touchSlop = configuration.getScaledTouchSlop();
        buildShadows();
    }

    public void setViewAdapter(AbstractWheelAdapter adapter) {
        this.adapter = adapter;
        invalidateWheel(true);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        // Clamps the index into range: with 10 items, 12 becomes 9 and -1 becomes 0. Any running
        // animation is stopped and the offset cleared, so the item ends up centered.
        index = Math.max(0, Math.min(count - 1, index));
        scroller.forceFinished(true);
        justifying = false;
        scrollingOffset = 0;
        if (index != currentItem) {
            changeCurrentItem(index);
        } else {
            // When the item is unchanged, only the offset reset needs a new layout.
            requestLayout();
            invalidate();
        }
    }

    public void setVisibleItems(int count) {
        // At least one row.
        visibleItems = Math.max(1, count);
        invalidateWheel(false);
    }

    public void addChangingListener(WheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    /** 同 addScrollingListener */
    public void addOnWheelScrollListener(OnWheelScrollListener listener) {
        addScrollingListener(listener);
    }

    /** 背景资源（颜色或图片） */
    public void setWheelBackground(int resource) {
        setBackgroundResource(resource);
    }

    /** 盖在当前项上的选中框 */
    public void setWheelForeground(int resource) {
        centerDrawable = getContext().getResources().getDrawable(resource);
        invalidate();
    }

    /** 上下边缘渐隐阴影的颜色：边缘、中间、靠近中心 */
    public void setShadowColor(int start, int middle, int end) {
        shadowColors = new int[] { start, middle, end };
        buildShadows();
        invalidate();
    }

    /** 同 setShadowColor */
    public void setColors(int start, int middle, int end) {
        setShadowColor(start, middle, end);
    }

    /** 同 setShadowColor */
    public void setWheelColors(int start, int middle, int end) {
        setShadowColor(start, middle, end);
    }

    /** 重新向适配器取各项视图 */
    public void invalidateWheel(boolean clearCaches) {
        if (clearCaches) {
            recycledItems.clear();
        }
        buildItems();
        requestLayout();
        invalidate();
    }

    private void buildShadows() {
        // The top shadow runs from the top edge downward and the bottom one from the bottom edge
        // upward, so the first color sits at both outer edges.
        topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, shadowColors);
        bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, shadowColors);
    }

    private int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private void buildItems() {
        for (int i = 0; i < getChildCount(); i++) {
            recycledItems.add(getChildAt(i));
        }
        removeAllViews();
        int count = getItemsCount();
        if (count == 0) {
            recycledItems.clear();
            return;
        }
        // Builds one row more than the visible half on each side, because the offset can shift the
        // wheel by nearly a whole item and expose a partial row. With 5 visible rows, half is 3,
        // so item 4 of 10 builds items 1 to 7.
        int half = visibleItems / 2 + 1;
        int first = Math.max(0, currentItem - half);
        int last = Math.min(count - 1, currentItem + half);
        firstItemIndex = first;
        for (int i = first; i <= last; i++) {
            // Reuses the most recently added old child as convertView.
            View cached = recycledItems.isEmpty() ? null : recycledItems.remove(recycledItems.size() - 1);
            View item = adapter.getItem(i, cached, this);
            // A view that still has a parent must be detached before addView will accept it.
            if (item.getParent() instanceof ViewGroup) {
                ((ViewGroup) item.getParent()).removeView(item);
            }
            addView(item);
        }
        // Old views that were not reused are dropped.
        recycledItems.clear();
    }

    private void changeCurrentItem(int index) {
        int old = currentItem;
        // The window of children is rebuilt around the new item before any listener runs.
        currentItem = index;
        buildItems();
        requestLayout();
        invalidate();
        // Iterates over a copy, so a listener may add or remove listeners during the callback.
        for (WheelChangedListener listener : new ArrayList<WheelChangedListener>(changingListeners)) {
            listener.onChanged(this, old, index);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int maxChildWidth = 0;
        int maxChildHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            int childWidthSpec = getChildMeasureSpec(widthMeasureSpec, getPaddingLeft() + getPaddingRight(), lp.width);
            // Children get their own fixed height if they set one, and an unbounded height
            // otherwise, so their natural height decides itemHeight.
            int childHeightSpec = lp.height > 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            child.measure(childWidthSpec, childHeightSpec);
            maxChildWidth = Math.max(maxChildWidth, child.getMeasuredWidth());
            maxChildHeight = Math.max(maxChildHeight, child.getMeasuredHeight());
        }
        // A previous itemHeight is kept when there are no children. Only when none has ever been
        // measured does it fall back to 36 dp.
        if (maxChildHeight > 0) {
            itemHeight = maxChildHeight;
        } else if (itemHeight == 0) {
            itemHeight = (int) (36 * getResources().getDisplayMetrics().density);
        }

        int width = maxChildWidth + getPaddingLeft() + getPaddingRight();
        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            width = Math.min(width, widthSize);
        }
        // Asks for exactly visibleItems rows plus padding, which the parent's spec can then limit.
        // For example, 5 rows of 40 px give 200 px.
        int height = resolveSize(itemHeight * visibleItems + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int centerY = (b - t) / 2;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int index = firstItemIndex + i;
            // Places each item relative to the centered current item. With height 200 and
            // itemHeight 40, the current item's top is 100 - 20 = 80 and the next item's top is
            // 120. A positive offset moves every row down by that many pixels.
            int top = centerY - itemHeight / 2 + (index - currentItem) * itemHeight + scrollingOffset;
            int childWidth = child.getMeasuredWidth();
            int left = (width - childWidth) / 2;
            // Every row is given a height of itemHeight and is centered horizontally.
            child.layout(left, top, left + childWidth, top + itemHeight);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the children so the selection frame and the shadows cover them.
        super.dispatchDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        int centerY = height / 2;
        if (centerDrawable != null) {
            centerDrawable.setBounds(0, centerY - itemHeight / 2, width, centerY + itemHeight / 2);
            centerDrawable.draw(canvas);
        }
        // The shadows cover at most one and a half rows and never more than half the view; 40 px
        // rows give 60 px.
        int shadowHeight = Math.min(height / 2, itemHeight * 3 / 2);
        topShadow.setBounds(0, 0, width, shadowHeight);
        topShadow.draw(canvas);
        bottomShadow.setBounds(0, height - shadowHeight, width, height);
        bottomShadow.draw(canvas);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // 各项视图只用来显示，触摸都由滚轮处理
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The event is still consumed when the wheel is disabled or empty, so nothing underneath
        // the wheel reacts to it.
        if (!isEnabled() || getItemsCount() == 0) {
            return true;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    // Stops a scrolling parent from taking over the vertical drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // A new touch stops any fling or snap in progress, wherever it is.
                scroller.forceFinished(true);
                justifying = false;
                lastTouchY = event.getY();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                int delta = (int) (event.getY() - lastTouchY);
                // A drag begins only after the finger moves past the touch slop from the down
                // point; once scrolling has started, every pixel counts.
                if (delta != 0 && (scrollingPerformed || Math.abs(event.getY() - downY) > touchSlop)) {
                    startScrolling();
                    // Advancing by the whole-pixel delta, instead of setting lastTouchY to the
                    // event y, keeps the fraction that the cast dropped. Moving from 100 to 105.7
                    // applies 5 and carries 0.7.
                    lastTouchY += delta;
                    doScroll(delta);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Velocity in pixels per second, capped at the system maximum.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                int velocity = (int) velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                if (scrollingPerformed && Math.abs(velocity) > minFlingVelocity) {
                    justifying = false;
                    lastScrollY = 0;
                    // The scroller's limits are effectively unbounded; the fling is instead
                    // stopped by doScroll's clamping at the first and last item.
                    scroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                    invalidate();
                } else if (scrollingPerformed) {
                    // A slow release after dragging snaps to the nearest item.
                    justify();
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP && itemHeight > 0) {
                    // 点击某一项：滚到该项
                    int distance = (int) event.getY() - getHeight() / 2;
                    // Rounds the tap's distance from the center to whole items. With itemHeight 40
                    // and height 200, a tap at y 170 gives distance 70 and (70 + 20) / 40 = 2. A
                    // tap at y 70 gives (-30 - 20) / 40 = -1.
                    int items = (distance + (distance > 0 ? itemHeight / 2 : -itemHeight / 2)) / itemHeight;
                    int target = Math.max(0, Math.min(getItemsCount() - 1, currentItem + items));
                    if (target != currentItem) {
                        startScrolling();
                        justifying = true;
                        lastScrollY = 0;
                        // A negative distance moves the wheel up, toward later items. justifying
                        // is set so that the end of this animation finishes scrolling instead of
                        // snapping again.
                        scroller.startScroll(0, 0, 0, (currentItem - target) * itemHeight - scrollingOffset,
                                JUSTIFY_DURATION);
                        invalidate();
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void doScroll(int delta) {
        int count = getItemsCount();
        if (count == 0 || itemHeight == 0) {
            return;
        }
        scrollingOffset += delta;
        // Integer division truncates toward zero, so only whole items passed are counted and the
        // remainder stays under one item height. With itemHeight 40, an offset of 30 plus a delta
        // of 20 gives 50; one item has passed, so currentItem drops by one and the offset becomes
        // 10.
        int passed = scrollingOffset / itemHeight;
        int position = Math.max(0, Math.min(count - 1, currentItem - passed));
        scrollingOffset -= (currentItem - position) * itemHeight;
        // Beyond the first or last item the offset is held at 0, so the wheel cannot be dragged
        // past the ends and a fling stops there. A snap animation that is running is left to
        // finish.
        if ((position == 0 && scrollingOffset > 0) || (position == count - 1 && scrollingOffset < 0)) {
            // 已到第一项/最后一项
            scrollingOffset = 0;
            if (!justifying) {
                scroller.forceFinished(true);
            }
        }
        if (position != currentItem) {
            changeCurrentItem(position);
        } else {
            requestLayout();
            invalidate();
        }
    }

    @Override
    public void computeScroll() {
        // Called during drawing; it returns at once when no animation is running.
        if (scroller.isFinished()) {
            return;
        }
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            // Each animation starts the scroller at 0 with lastScrollY reset to 0, so this
            // difference is the movement since the previous frame.
            int delta = y - lastScrollY;
            lastScrollY = y;
            if (delta != 0) {
                doScroll(delta);
            }
        }
        if (scroller.isFinished()) {
            // A finished snap ends scrolling; a finished fling is followed by a snap to the
            // nearest item.
            if (justifying) {
                finishScrolling();
            } else {
                justify();
            }
        } else {
            // Requests the next frame while the scroller is still running.
            postInvalidateOnAnimation();
        }
    }

    /** 停在最近的一项上 */
    private void justify() {
        if (scrollingOffset == 0 || itemHeight == 0) {
            finishScrolling();
            return;
        }
        int delta;
        // Snaps to whichever item is closer. With itemHeight 40, an offset of 25 moves 15 further
        // onto the next item, an offset of 10 moves -10 back, and an offset of -25 moves -15.
        if (Math.abs(scrollingOffset) > itemHeight / 2) {
            delta = scrollingOffset > 0 ? itemHeight - scrollingOffset : -itemHeight - scrollingOffset;
        } else {
            delta = -scrollingOffset;
        }
        justifying = true;
        lastScrollY = 0;
        scroller.startScroll(0, 0, 0, delta, JUSTIFY_DURATION);
        invalidate();
    }

    private void startScrolling() {
        // Listeners hear about a start once per gesture, however many moves follow.
        if (!scrollingPerformed) {
            scrollingPerformed = true;
            for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
                listener.onScrollingStarted(this);
            }
        }
    }

    private void finishScrolling() {
        justifying = false;
        scrollingOffset = 0;
        requestLayout();
        invalidate();
        // Listeners get a finish only after a start was reported, so a tap that did not scroll
        // sends neither.
        if (scrollingPerformed) {
            scrollingPerformed = false;
            for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
                listener.onScrollingFinished(this);
            }
        }
    }
}
