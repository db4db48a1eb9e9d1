package com.torvilor.weimai.util;

/**
 * AppEventType.class.getName() 是应用事件里事件类型（int）的 extra 名
 */
public class AppEventType {
}
