/*
 * Reads fields and calls methods through reflection, logging any failure and returning null, so a
 * null result can mean either failure or a genuine null value.
 */
package com.torvilor.weimai.util;

import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 反射读取隐藏的字段、调用隐藏的方法；失败时返回 null
 */
public class ReflectUtils {
    private static final String TAG = "ReflectUtils";

    public static Object getField(Object target, String fieldName) {
        Class<?> clazz = target.getClass();
        // Walks up the superclass chain so fields declared in a parent are found; only
        // NoSuchFieldException moves the search up a level.
        while (clazz != null) {
            try {
                Field field = clazz.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException e) {
                clazz = clazz.getSuperclass();
            } catch (Exception e) {
                // Any other error, such as an access or argument failure, ends the search at once.
                Log.w(TAG, "getField " + fieldName + " failed", e);
                return null;
            }
        }
        return null;
    }

    public static Object getStaticField(String className, String fieldName) {
        try {
            // getDeclaredField looks only at the named class itself, not its superclasses.
            Field field = Class.forName(className).getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(null);
        } catch (Exception e) {
            Log.w(TAG, "getStaticField " + className + "." + fieldName + " failed", e);
            return null;
        }
    }

    public static Object invokeMethod(Object target, String methodName, Class<?>[] parameterTypes, Object[] args) {
        try {
            // getMethod finds only public methods, declared or inherited, whose parameter types
            // match exactly.
            Method method = target.getClass().getMethod(methodName, parameterTypes);
            method.setAccessible(true);
            return method.invoke(target, args);
        } catch (Exception e) {
            Log.w(TAG, "invokeMethod " + methodName + " failed", e);
            return null;
        }
    }
}
