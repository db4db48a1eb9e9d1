package com.torvilor.weimai.util;

/**
 * 应用内事件广播（action com.torvilor.weimai.action.appevent）
 */
public class AppEvent {

    /**
     * Marker.class.getName() 是广播里事件类型（int）的 extra 名
     */
    public static class Marker {
    }
}
