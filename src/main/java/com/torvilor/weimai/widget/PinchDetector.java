/*
 * Recognises a two-finger pinch from a raw MotionEvent stream and reports it to a PinchListener.
 * onTouchEvent must receive every event of the gesture in order. The first down saves a copy of
 * the event, and the second pointer's down starts the pinch and records the starting finger
 * distance and midpoint. Each move then reports the current distance divided by that start, and
 * any up ends the pinch.
 */
package com.torvilor.weimai.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class PinchDetector {

    /**
     * Callbacks receive the saved first-finger down, the saved second-finger down and, where
     * present, the current event.
     */
    interface PinchListener {
        public boolean onScale(MotionEvent oldestMotionEvent,
                MotionEvent olderMotionEvent, MotionEvent newerMotionEvent,
                PointF focusPoint, float scaleFactor);

        public boolean onPointerDown(MotionEvent oldestMotionEvent,
                MotionEvent olderMotionEvent);

        public boolean onPointerUp(MotionEvent oldestMotionEvent,
                MotionEvent olderMotionEvent, MotionEvent newerMotionEvent);
    }

    /**
     * Averages the coordinates of pointers 0 and 1, so fingers at (0,0) and (100,50) give (50,25).
     * The event must hold at least two pointers.
     */
    protected static void calculateMidpoint(PointF midpoint, MotionEvent event) {
        midpoint.set(
                (WidgetCompat.MotionEventCompat.getPointerX(event, 0) + WidgetCompat.MotionEventCompat
                        .getPointerX(event, 1)) / 2.0f,
                (WidgetCompat.MotionEventCompat.getPointerY(event, 0) + WidgetCompat.MotionEventCompat
                        .getPointerY(event, 1)) / 2.0f);
    }

    @SuppressLint("FloatMath")
    protected static float calculateSpan(MotionEvent event) {
        float deltaX = WidgetCompat.MotionEventCompat.getPointerX(event, 0)
                - WidgetCompat.MotionEventCompat.getPointerX(event, 1);
        float deltaY = WidgetCompat.MotionEventCompat.getPointerY(event, 0)
                - WidgetCompat.MotionEventCompat.getPointerY(event, 1);

        return (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY);
    }

    /**
     * True from a second pointer going down until any pointer goes up; only then are moves turned
     * into scale events.
     */
    private boolean inProgress = false;
    private float startSpan = 1.0f;
    private PointF focusPoint = new PointF();
    private int touchSlop;
    private MotionEvent firstEvent;
    private MotionEvent secondEvent;

    private PinchListener listener;

    public PinchDetector(Context context, PinchListener listener) {
        this.touchSlop = ViewConfiguration.getTouchSlop();
        this.listener = listener;
    }

    @SuppressLint("Recycle")
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction() & WidgetCompat.MotionEventCompat.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                firstEvent = MotionEvent.obtain(event);
                break;

            case MotionEvent.ACTION_MOVE:

                if (inProgress) {
                    float span = calculateSpan(event);
                    // Moves with the fingers closer together than the touch slop are dropped. A
                    // start span of 100 and a current span of 150 give a scale factor of 1.5.
                    if (span > touchSlop) {
                        float scaleFactor = span / startSpan;
                        if (listener != null) {
                            return listener.onScale(firstEvent, secondEvent,
                                    event, focusPoint, scaleFactor);
                        }
                    }
                }
                break;

            default:
                // pointer actions are not compile-time constants, so they are matched here
                if (action == WidgetCompat.MotionEventCompat.ACTION_POINTER_DOWN) {
                    inProgress = true;
                    secondEvent = MotionEvent.obtain(event);
                    startSpan = calculateSpan(event);
                    // For spans of 10 or less the focus point keeps its earlier value instead of
                    // being recomputed.
                    if (startSpan > 10.0f) {
                        calculateMidpoint(focusPoint, event);

                    }
                    if (listener != null) {
                        listener.onPointerDown(firstEvent, secondEvent);
                    }
                    // Claims the pointer-down event whatever the listener returns.
                    return true;
                }
                if (action == MotionEvent.ACTION_UP
                        || action == WidgetCompat.MotionEventCompat.ACTION_POINTER_UP) {
                    inProgress = false;
                    if (listener != null) {
                        listener.onPointerUp(firstEvent, secondEvent, event);
                    }
                }
                break;

        }
        return false;
    }
}
