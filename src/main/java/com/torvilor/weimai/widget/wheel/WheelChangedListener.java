/*
 * Receives the old and new index whenever a WheelView's item changes.
 */
package com.torvilor.weimai.widget.wheel;

/**
 * 滚轮当前项改变的监听
 */
public interface WheelChangedListener {

    void onChanged(WheelView wheel, int oldValue, int newValue);
}
