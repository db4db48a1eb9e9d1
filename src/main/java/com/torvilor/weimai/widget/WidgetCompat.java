/*
 * Reads MotionEvent's multi-pointer action constants and per-pointer coordinates through
 * reflection, and falls back to fixed values when a lookup fails.
 */
package com.torvilor.weimai.widget;

import android.view.MotionEvent;

import com.torvilor.weimai.util.ReflectUtils;

public class WidgetCompat {
    public static class MotionEventCompat {
        public static int ACTION_POINTER_DOWN;
        public static int ACTION_POINTER_UP;
        public static int ACTION_MASK;

        static {
            // Each constant is read by name when the class loads. If any lookup throws, all three
            // take fallbacks: -1 for the pointer actions and 0xFF for the mask.
            try {
                ACTION_POINTER_DOWN = (Integer) ReflectUtils.getStaticField(MotionEvent.class.getName(), "ACTION_POINTER_DOWN");
                ACTION_POINTER_UP = (Integer) ReflectUtils.getStaticField(MotionEvent.class.getName(), "ACTION_POINTER_UP");
                ACTION_MASK = (Integer) ReflectUtils.getStaticField(MotionEvent.class.getName(), "ACTION_MASK");
            } catch (Exception e) {
                e.printStackTrace();
                ACTION_POINTER_DOWN = -1;
                ACTION_POINTER_UP = -1;
                ACTION_MASK = 0xFF;
            }
        }

        /**
         * Calls getX(int) for the given pointer index; a null result from ReflectUtils yields -1.
         */
        public static float getPointerX(MotionEvent event, int pointIndex) {
            Object res = ReflectUtils.invokeMethod(event, "getX", new Class[]{Integer.TYPE}, new Object[]{pointIndex});
            if (res != null) {
                return (Float) res;
            } else {
                return -1;
            }
        }

        public static float getPointerY(MotionEvent event, int pointIndex) {
            // Same as getPointerX but for getY, casting the result to Float before the null check.
            Float res = (Float) ReflectUtils.invokeMethod(event, "getY", new Class[]{Integer.TYPE}, new Object[]{pointIndex});
            if (res != null) {
                return res;
            } else {
                return -1;
            }
        }
    }
}
