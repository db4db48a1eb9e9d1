/*
 * Image view that drives its image matrix directly. Two-finger pinch scales around the focus
 * point, with the scale kept between minScale and maxScale. One finger drags once it moves past
 * the touch slop, and a touch with neither pinch nor drag calls performClick. Every touch goes to
 * PinchDetector first, which calls back onPointerDown, onScale and onPointerUp, while onTouchEvent
 * handles single-finger drags and taps. Each matrix change passes through fixTranslation, which
 * keeps the image centred on an axis where it fits in the view and without empty borders on an
 * axis where it does not.
 */
package com.torvilor.weimai.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * 可双指缩放、单指拖动的图片（缩放倍数限制在 minScale~maxScale），轻点触发点击事件。
 */
public class ZoomImageView extends ImageView implements PinchDetector.PinchListener {

    /**
     * matrix is a scratch copy reused for every change; startMatrix keeps the matrix from the
     * moment the second finger went down, so every scale factor in a pinch applies to the same
     * base.
     */
    private final PinchDetector pinchDetector;
    private final Matrix matrix = new Matrix();
    private final Matrix startMatrix = new Matrix();
    /**
     * Shared buffer filled by getScale on each read.
     */
    private final float[] values = new float[9];
    private final int touchSlop;
    private float minScale = 1.0f;
    private float maxScale = 3.0f;
    /**
     * Both flags reset on ACTION_DOWN; once pinched is set, drags and taps are suppressed until
     * the next gesture starts.
     */
    private boolean pinched = false;
    private boolean dragged = false;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;

    public ZoomImageView(Context context) {
        this(context, null);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // MATRIX scale type is required so the matrices passed to setImageMatrix are actually used
        // for drawing.
        setScaleType(ScaleType.MATRIX);
        pinchDetector = new PinchDetector(context, this);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public float getMinScale() {
        return minScale;
    }

    public void setMinScale(float minScale) {
        this.minScale = minScale;
    }

    public float getMaxScale() {
        return maxScale;
    }

    public void setMaxScale(float maxScale) {
        this.maxScale = maxScale;
    }

    private float getScale(Matrix m) {
        m.getValues(values);
        // Only the X scale is read, which is enough because onScale always scales both axes by the
        // same factor.
        return values[Matrix.MSCALE_X];
    }

    /** 图片在视图中的位置，没有图片时为 null */
    private RectF getImageRect(Matrix m) {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return null;
        }
        // Mapping the drawable's intrinsic bounds through the matrix gives where the image
        // currently sits in view coordinates.
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        m.mapRect(rect);
        return rect;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event, including the ones handled below, so it can track
        // pointers across the whole gesture.
        pinchDetector.onTouchEvent(event);
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pinched = false;
                dragged = false;
                downX = x;
                downY = y;
                lastX = x;
                lastY = y;
                RectF rect = getImageRect(getImageMatrix());
                // The gesture is claimed from the parent only when the image is more than 1px
                // wider than the view; the 1px tolerance absorbs rounding, so a fitted image still
                // lets the parent scroll.
                requestParentDisallowIntercept(rect != null && rect.width() > getWidth() + 1);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Dragging happens only with one finger and no pinch in this gesture.
                if (!pinched && event.getPointerCount() == 1) {
                    // Dragging starts once the distance from the down point exceeds the slop: with
                    // slop 16, a move of (10, 13) is about 16.4 and starts the drag.
                    if (!dragged && Math.hypot(x - downX, y - downY) > touchSlop) {
                        dragged = true;
                    }
                    if (dragged) {
                        // lastX and lastY are updated on every move, even before dragging starts,
                        // so each step applies only the motion since the previous event and the
                        // distance covered inside the slop never jumps in at once.
                        drag(x - lastX, y - lastY);
                    }
                }
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_UP:
                // performClick delivers the tap to the OnClickListener.
                if (!pinched && !dragged) {
                    performClick();
                }
                requestParentDisallowIntercept(false);
                return true;
            case MotionEvent.ACTION_CANCEL:
                requestParentDisallowIntercept(false);
                return true;
            default:
                // Returning true for every action keeps the rest of the gesture coming to this
                // view.
                return true;
        }
    }

    private void requestParentDisallowIntercept(boolean disallow) {
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(disallow);
        }
    }

    private void drag(float dx, float dy) {
        // The bounds before the move are kept for the width test in atEdge below.
        RectF rect = getImageRect(getImageMatrix());
        if (rect == null) {
            return;
        }
        matrix.set(getImageMatrix());
        matrix.postTranslate(dx, dy);
        // Clamping after the move stops a drag from exposing an empty border; on an axis where the
        // image fits, the drag is undone by re-centring.
        fixTranslation(matrix);
        setImageMatrix(matrix);
        // 已拖到左右边缘时交还给外层（如 ViewPager 翻页）
        RectF moved = getImageRect(matrix);
        // At an edge means the image is no wider than the view, or it is moving right with its
        // left edge already at 0, or moving left with its right edge already at the view width.
        boolean atEdge = rect.width() <= getWidth() + 1 || (dx > 0 && moved.left >= 0)
                || (dx < 0 && moved.right <= getWidth());
        // The gesture is handed back to the parent only for mostly horizontal motion, so vertical
        // drags stay with the image.
        if (atEdge && Math.abs(dx) > Math.abs(dy)) {
            requestParentDisallowIntercept(false);
        }
    }

    /** 图片比视图小时居中，比视图大时不留空边 */
    private void fixTranslation(Matrix m) {
        RectF rect = getImageRect(m);
        if (rect == null) {
            return;
        }
        float dx = 0;
        float dy = 0;
        // With a 1000px view and an 800px image at left 50, dx = (1000 - 800) / 2 - 50 = 50
        // centres it; a 1500px image at left 20 gets dx = -20 to close the gap.
        if (rect.width() <= getWidth()) {
            dx = (getWidth() - rect.width()) / 2 - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < getWidth()) {
            dx = getWidth() - rect.right;
        }
        if (rect.height() <= getHeight()) {
            dy = (getHeight() - rect.height()) / 2 - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < getHeight()) {
            dy = getHeight() - rect.bottom;
        }
        m.postTranslate(dx, dy);
    }

    @Override
    public boolean onPointerDown(MotionEvent oldestMotionEvent, MotionEvent olderMotionEvent) {
        pinched = true;
        startMatrix.set(getImageMatrix());
        requestParentDisallowIntercept(true);
        return true;
    }

    @Override
    public boolean onScale(MotionEvent oldestMotionEvent, MotionEvent olderMotionEvent, MotionEvent newerMotionEvent,
            PointF focusPoint, float scaleFactor) {
        float startScale = getScale(startMatrix);
        // A start scale of zero or less would make the factor below divide by zero.
        if (startScale <= 0) {
            return false;
        }
        // The clamp applies to the resulting absolute scale: a start of 2.5 and a factor of 1.6
        // give 4.0, clamped to 3.0, so the factor applied is 1.2.
        float scale = Math.max(minScale, Math.min(maxScale, startScale * scaleFactor));
        float factor = scale / startScale;
        matrix.set(startMatrix);
        matrix.postScale(factor, factor, focusPoint.x, focusPoint.y);
        fixTranslation(matrix);
        setImageMatrix(matrix);
        return true;
    }

    @Override
    public boolean onPointerUp(MotionEvent oldestMotionEvent, MotionEvent olderMotionEvent,
            MotionEvent newerMotionEvent) {
        // Fixing the translation again when a finger lifts leaves the image centred or border-free
        // after the pinch ends.
        matrix.set(getImageMatrix());
        fixTranslation(matrix);
        setImageMatrix(matrix);
        return true;
    }
}
