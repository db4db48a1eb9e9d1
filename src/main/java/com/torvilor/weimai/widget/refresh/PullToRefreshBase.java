/*
 * Generic pull-to-refresh container that stacks a header bar, a subclass-made refreshable view
 * inside a FrameLayout, and a footer bar vertically. Negative padding hides both bars, and
 * scrollTo moves the whole content to reveal one. onInterceptTouchEvent and onTouchEvent share
 * initialY and beingDragged. checkStartDrag begins a pull only when the subclass reports its view
 * is at the matching edge. onPull tracks the finger, and onRelease either starts a refresh and
 * calls the listener, or snaps back through onRefreshComplete. The refreshing flag blocks new
 * pulls until onRefreshComplete resets it.
 */
package com.torvilor.weimai.widget.refresh;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvilor.weimai.widget.FloatCallback;

/**
 * 下拉刷新容器：刷新视图上方（和下方）各有一个加载提示栏。
 * 视图处于顶部时下拉（Mode.BOTH 时处于底部时上拉）超过提示栏高度再松手，即回调刷新监听；
 * 数据加载完后调用 onRefreshComplete() 复位。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        /** 只能下拉刷新 */
        PULL_FROM_START,
        /** 下拉刷新，上拉加载更多 */
        BOTH
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * Finger movement is divided by this, so the bar moves half as far as the finger.
     */
    private static final float FRICTION = 2.0f;

    private final T refreshableView;
    private final FrameLayout refreshableViewWrapper;
    private final LoadingLayout headerLayout;
    private final LoadingLayout footerLayout;
    private final LoadingLayoutProxy loadingLayoutProxy = new LoadingLayoutProxy();
    /**
     * Height of each loading bar in pixels, which is also the pull distance needed to trigger a
     * refresh.
     */
    private final int loadingSize;
    private final int touchSlop;

    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> onRefreshListener;
    private OnRefreshListener2<T> onRefreshListener2;
    private FloatCallback outListener;

    private boolean refreshing = false;
    private boolean beingDragged = false;
    /**
     * True for a pull down at the top (header), false for a pull up at the bottom (footer); it
     * picks the bar, the sign of the offset and the listener callback.
     */
    private boolean pullingFromStart = true;
    private float initialY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Height is 60dp rounded to the nearest pixel; at density 2 that is 120px.
        loadingSize = (int) (60 * getResources().getDisplayMetrics().density + 0.5f);

        headerLayout = new LoadingLayout(context, true);
        footerLayout = new LoadingLayout(context, false);
        // This abstract method runs from the base constructor, before any subclass field
        // initializers, so implementations must not rely on subclass fields.
        refreshableView = createRefreshableView(context, attrs);
        refreshableView.setVisibility(View.VISIBLE);
        refreshableViewWrapper = new FrameLayout(context);
        refreshableViewWrapper.addView(refreshableView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // super.addView skips this class's addView override, which would otherwise place the bars
        // inside the refreshable view.
        super.addView(headerLayout, -1, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, loadingSize));
        super.addView(refreshableViewWrapper, -1, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        super.addView(footerLayout, -1, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, loadingSize));
        // 提示栏放在可见区域之外，拉动时通过 scrollTo 露出
        setPadding(0, -loadingSize, 0, -loadingSize);
    }

    /** 创建被包裹的可刷新视图（ListView、ScrollView…） */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** 可刷新视图已滚动到顶部，可以下拉 */
    protected abstract boolean isReadyForPullStart();

    /** 可刷新视图已滚动到底部，可以上拉 */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return refreshableView;
    }

    protected FrameLayout getRefreshableViewWrapper() {
        return refreshableViewWrapper;
    }

    public LoadingLayoutProxy getLoadingLayoutProxy() {
        return loadingLayoutProxy;
    }

    /**
     * A null mode is ignored and the current mode is kept.
     */
    public void setMode(Mode mode) {
        if (mode != null) {
            this.mode = mode;
        }
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        // Only one listener kind is active at a time; setting one clears the other.
        onRefreshListener = listener;
        onRefreshListener2 = null;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        onRefreshListener2 = listener;
        onRefreshListener = null;
    }

    /** 拉动时回调当前拉出的距离（像素，上拉为正、下拉为负，复位为 0） */
    public void setOutListener(FloatCallback listener) {
        outListener = listener;
    }

    /**
     * 显示下拉刷新中的状态（调用者自己负责加载数据，不回调监听）。
     */
    public void setRefreshing() {
        if (!refreshing) {
            pullingFromStart = true;
            refreshing = true;
            headerLayout.showRefreshing();
            // Scrolls the header fully into view without a drag.
            setPullOffset(-loadingSize);
        }
    }

    /** 刷新结束：收起提示栏，恢复初始状态 */
    public void onRefreshComplete() {
        // Also used by onRelease when a pull ends short of the threshold, so it resets both bars
        // and scrolls back to 0.
        refreshing = false;
        beingDragged = false;
        headerLayout.showPull();
        footerLayout.showPull();
        setPullOffset(0);
    }

    /**
     * Children added from outside, such as XML children, go into the refreshable view; a
     * non-ViewGroup refreshable view cannot hold them.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // 布局文件里写在本控件内的子视图放进可刷新视图（如 ScrollView 的内容）
        if (refreshableView instanceof ViewGroup) {
            ((ViewGroup) refreshableView).addView(child, index, params);
        } else {
            throw new UnsupportedOperationException("Refreshable view cannot hold child views");
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 可刷新视图占满本控件的高度，提示栏在其上下方
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) refreshableViewWrapper.getLayoutParams();
        // With an exact or at-most height the wrapper gets exactly the available height, so the
        // list fills the visible area and the bars sit in the padding just outside it.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            lp.height = MeasureSpec.getSize(heightMeasureSpec);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // The gesture is over, so stop intercepting and let the child handle the next gesture.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            beingDragged = false;
            return false;
        }
        if (action == MotionEvent.ACTION_DOWN) {
            // Records the starting point on every down so a later move can be measured against it,
            // even if the child takes the event.
            initialY = event.getY();
            beingDragged = false;
        } else if (action == MotionEvent.ACTION_MOVE && !beingDragged) {
            checkStartDrag(event.getY());
        }
        // Returning true once a drag has started takes the rest of the gesture from the child, and
        // onTouchEvent receives the later moves.
        return beingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Claims the down event only when a pull could begin, so this view still gets
                // moves when no child consumed the touch (for example an empty list).
                if (refreshing || !(isReadyForPullStart() || (mode == Mode.BOTH && isReadyForPullEnd()))) {
                    return false;
                }
                initialY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!beingDragged) {
                    checkStartDrag(event.getY());
                }
                if (beingDragged) {
                    onPull(event.getY());
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (beingDragged) {
                    beingDragged = false;
                    // A release after a drag decides between refreshing and snapping back.
                    onRelease(event.getY());
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    private void checkStartDrag(float y) {
        // No new pull can begin while a refresh is in progress.
        if (refreshing) {
            return;
        }
        float dy = y - initialY;
        // The finger must move past the system touch slop first; a downward move needs the top
        // edge, and an upward move needs BOTH mode and the bottom edge.
        if (dy > touchSlop && isReadyForPullStart()) {
            pullingFromStart = true;
            beingDragged = true;
        } else if (dy < -touchSlop && mode == Mode.BOTH && isReadyForPullEnd()) {
            pullingFromStart = false;
            beingDragged = true;
        }
    }

    private int pullDistance(float y) {
        // Measured in the pull direction and clamped at 0, so moving back past the start point
        // leaves the bar hidden instead of showing the other one.
        float distance = pullingFromStart ? y - initialY : initialY - y;
        distance = Math.max(0, distance / FRICTION);
        // Capped at two bar heights; with a 120px bar a 600px finger move gives 300px, which is
        // capped to 240px.
        return (int) Math.min(distance, loadingSize * 2);
    }

    private void onPull(float y) {
        int distance = pullDistance(y);
        LoadingLayout layout = pullingFromStart ? headerLayout : footerLayout;
        // Past one bar height the label switches to release; with a 120px bar a 300px finger move
        // gives 150px and shows the release text.
        if (distance >= loadingSize) {
            layout.showRelease();
        } else {
            layout.showPull();
        }
        setPullOffset(pullingFromStart ? -distance : distance);
    }

    private void onRelease(float y) {
        // The distance is worked out again from the up or cancel position, using the same
        // threshold as the label.
        if (pullDistance(y) >= loadingSize) {
            refreshing = true;
            LoadingLayout layout = pullingFromStart ? headerLayout : footerLayout;
            layout.showRefreshing();
            // Leaves exactly one bar height showing while the refresh runs.
            setPullOffset(pullingFromStart ? -loadingSize : loadingSize);
            // The listener is called only after the state and offset are set, so it can call
            // onRefreshComplete straight away.
            callRefreshListener();
        } else {
            onRefreshComplete();
        }
    }

    private void setPullOffset(int offset) {
        // Scrolling the whole container moves the bars and the list together; a negative y reveals
        // the header held in the top padding.
        scrollTo(0, offset);
        if (outListener != null) {
            outListener.onProgress(offset);
        }
    }

    private void callRefreshListener() {
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        } else if (onRefreshListener2 != null) {
            if (pullingFromStart) {
                onRefreshListener2.onPullDownToRefresh(this);
            } else {
                onRefreshListener2.onPullUpToRefresh(this);
            }
        }
    }

    /** 同时设置上下两个提示栏的文字 */
    public class LoadingLayoutProxy {

        /**
         * Inner non-static class so it can reach this container's two bars.
         */
        public void setLastUpdatedLabel(CharSequence label) {
            headerLayout.setLastUpdatedLabel(label);
            footerLayout.setLastUpdatedLabel(label);
        }
    }

    /** 提示栏：进度圈 + 提示文字 + 最后更新时间 */
    private static class LoadingLayout extends LinearLayout {

        /**
         * Chooses between the pull-down and pull-up texts.
         */
        private final boolean header;
        private final ProgressBar progressBar;
        private final TextView labelView;
        private final TextView subLabelView;

        LoadingLayout(Context context, boolean header) {
            super(context);
            this.header = header;
            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER);

            progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
            progressBar.setVisibility(View.GONE);
            addView(progressBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(VERTICAL);
            texts.setGravity(Gravity.CENTER_HORIZONTAL);
            labelView = new TextView(context);
            labelView.setTextSize(14);
            subLabelView = new TextView(context);
            subLabelView.setTextSize(12);
            subLabelView.setVisibility(View.GONE);
            texts.addView(labelView);
            texts.addView(subLabelView);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.leftMargin = (int) (10 * getResources().getDisplayMetrics().density);
            addView(texts, lp);
            showPull();
        }

        void showPull() {
            // Also hides the progress bar that showRefreshing made visible.
            progressBar.setVisibility(View.GONE);
            labelView.setText(header ? "下拉刷新" : "上拉加载更多");
        }

        void showRelease() {
            labelView.setText(header ? "松开刷新" : "松开加载更多");
        }

        void showRefreshing() {
            progressBar.setVisibility(View.VISIBLE);
            labelView.setText(header ? "正在刷新..." : "正在加载...");
        }

        void setLastUpdatedLabel(CharSequence label) {
            subLabelView.setText(label);
            // Empty or null text hides the second line so the label stays centered alone.
            subLabelView.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
        }
    }
}
