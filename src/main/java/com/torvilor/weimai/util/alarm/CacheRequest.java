/*
 * Holds one timed callback: the first trigger time is fixed at construction, and each fire call
 * reschedules it and notifies the subscriber.
 */
package com.torvilor.weimai.util.alarm;

/**
 * 定时任务：delay 毫秒后通知 subscriber，之后每隔 interval 毫秒再通知，共 repeatCount 次
 */
public class CacheRequest {
    private EventSubscriber subscriber;
    private String key;
    private int interval;
    private int repeatCount;
    private long triggerTime;

    public CacheRequest(EventSubscriber subscriber, String key, int interval, int repeatCount, long delay) {
        this.subscriber = subscriber;
        this.key = key;
        this.interval = interval;
        this.repeatCount = repeatCount;
        this.triggerTime = System.currentTimeMillis() + delay;
    }

    public String getKey() {
        return key;
    }

    public int getRepeatCount() {
        return repeatCount;
    }

    public long getTriggerTime() {
        return triggerTime;
    }

    public synchronized void fire(long nowMs) {
        // A count of zero makes fire a no-op; a negative count is never decremented, so it repeats
        // without limit.
        if (repeatCount == 0) {
            return;
        }
        if (repeatCount > 0) {
            repeatCount--;
        }
        // The trigger time and count are updated before the callback, so the subscriber sees the
        // next trigger time and the remaining count. With repeatCount 2, the third call does
        // nothing.
        triggerTime = nowMs + interval;
        subscriber.onTimeEvent(this);
    }
}
