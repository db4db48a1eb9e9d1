/*
 * Static map from int key to Handler; registering a key that already exists replaces the old
 * handler, and calls are synchronized on the class.
 */
package com.torvilor.weimai.service;

import android.os.Handler;
import android.util.SparseArray;

/**
 * 按 key 登记界面的 Handler，后台结果按 key 发给对应界面
 */
public class HandlerRegistry {
    private static final SparseArray<Handler> handlers = new SparseArray<Handler>();

    public static synchronized void register(int key, Handler handler) {
        handlers.put(key, handler);
    }
}
