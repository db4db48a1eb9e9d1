/*
 * Notified when a WheelView starts moving and when it settles.
 */
package com.torvilor.weimai.widget.wheel;

/**
 * 滚轮开始/停止滚动的监听
 */
public interface OnWheelScrollListener {

    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
