/*
 * Listener contract that delivers a CacheRequest as a time event.
 */
package com.torvilor.weimai.util.alarm;

import java.util.EventListener;

public interface EventSubscriber extends EventListener {

	public void onTimeEvent(CacheRequest timeEvent);
}
