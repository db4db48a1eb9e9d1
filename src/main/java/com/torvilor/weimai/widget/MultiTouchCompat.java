/*
 * Exposes MotionEvent's multi-touch action masks and per-pointer coordinate reads as static
 * members of the nested Impl class, so gesture code reads them from one place.
 */
package com.torvilor.weimai.widget;

import android.view.MotionEvent;

/**
 * 多点触控的取值（PinchDetector 用）
 */
public class MultiTouchCompat {

    public static class Impl {
        public static final int ACTION_MASK = MotionEvent.ACTION_MASK;
        public static final int ACTION_POINTER_DOWN = MotionEvent.ACTION_POINTER_DOWN;
        public static final int ACTION_POINTER_UP = MotionEvent.ACTION_POINTER_UP;

        /**
         * pointerIndex must be from 0 to the event's pointer count minus one.
         */
        public static float getPointerX(MotionEvent event, int pointerIndex) {
            return event.getX(pointerIndex);
        }

        public static float getPointerY(MotionEvent event, int pointerIndex) {
            return event.getY(pointerIndex);
        }
    }
}
