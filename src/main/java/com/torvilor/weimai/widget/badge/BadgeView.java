/*
 * Text view used as a badge, such as an unread count. With the target constructor, it wraps the
 * target in a new FrameLayout that takes the target's slot and layout params in its parent, and
 * sits on top of it. The position and margin settings become FrameLayout gravity and margins in
 * applyPosition. When the badge is declared in a layout whose parent is not a FrameLayout, those
 * settings have no effect.
 */
package com.torvilor.weimai.widget.badge;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 角标（未读数等）。可直接写在布局里，也可挂在某个目标视图的一角（new BadgeView(context, target)）。
 * 初始隐藏；设置非空文字后显示，hide() 隐藏。
 */
public class BadgeView extends TextView {

    /**
     * Values accepted by setBadgePosition; any other value falls back to top-right.
     */
    private static final int POSITION_TOP_LEFT = 1;
    private static final int POSITION_TOP_RIGHT = 2;
    private static final int POSITION_BOTTOM_LEFT = 3;
    private static final int POSITION_BOTTOM_RIGHT = 4;
    private static final int POSITION_CENTER = 5;

    /**
     * This is still false while the TextView constructor runs, so text applied during construction
     * does not trigger the auto-show in setText.
     */
    private boolean initialized = false;
    private int badgePosition = POSITION_TOP_RIGHT;
    private int horizontalMargin = 0;
    private int verticalMargin = 0;

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(View.GONE);
        initialized = true;
    }

    public BadgeView(Context context, View target) {
        super(context);
        setVisibility(View.GONE);
        initialized = true;
        attachTo(target);
    }

    /** 把目标视图放进一个 FrameLayout（占原来的位置），角标叠在它上面 */
    private void attachTo(View target) {
        // A null target, or one without a ViewGroup parent, leaves the badge unattached.
        ViewParent parent = target == null ? null : target.getParent();
        if (!(parent instanceof ViewGroup)) {
            return;
        }
        ViewGroup group = (ViewGroup) parent;
        // The index and layout params are taken before removal, so the container takes exactly the
        // target's old slot and size.
        int index = group.indexOfChild(target);
        ViewGroup.LayoutParams targetParams = target.getLayoutParams();
        group.removeView(target);
        FrameLayout container = new FrameLayout(getContext());
        group.addView(container, index, targetParams);
        // The target fills the container, so the container keeps the target's size and the badge
        // overlays it.
        container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // The badge now has FrameLayout params, so the default top-right gravity can be applied.
        applyPosition();
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        // Empty or null text does not hide the badge; only hide() does that.
        if (initialized && !TextUtils.isEmpty(text)) {
            setVisibility(View.VISIBLE);
        }
    }

    /** 角标位置：1 左上，2 右上，3 左下，4 右下，5 居中 */
    public void setBadgePosition(int position) {
        badgePosition = position;
        applyPosition();
    }

    public void setBadgeMargin(int horizontal, int vertical) {
        horizontalMargin = horizontal;
        verticalMargin = vertical;
        applyPosition();
    }

    private void applyPosition() {
        // Outside a FrameLayout the position and margins are only stored, and they apply on a
        // later setter call once the params are FrameLayout ones.
        if (!(getLayoutParams() instanceof FrameLayout.LayoutParams)) {
            return;
        }
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
        switch (badgePosition) {
            case POSITION_TOP_LEFT:
                lp.gravity = Gravity.LEFT | Gravity.TOP;
                break;
            case POSITION_BOTTOM_LEFT:
                lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
                break;
            case POSITION_BOTTOM_RIGHT:
                lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                break;
            case POSITION_CENTER:
                lp.gravity = Gravity.CENTER;
                break;
            case POSITION_TOP_RIGHT:
            default:
                lp.gravity = Gravity.RIGHT | Gravity.TOP;
                break;
        }
        // The same horizontal margin goes on both the left and right, and the same vertical margin
        // on both the top and bottom, so it offsets the badge from whichever edges its gravity
        // points to.
        lp.setMargins(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin);
        // Setting the params again requests a relayout with the new gravity.
        setLayoutParams(lp);
    }
}
