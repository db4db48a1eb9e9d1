/*
 * Process-wide singleton that polls registered CacheRequest tasks on a thread pool sized by
 * Constants.cpuCount. Tasks join through addTask. The first start call begins a tick every 50 ms,
 * and each tick fires tasks whose trigger time has passed and drops those whose repeat count is
 * zero.
 */
package com.torvilor.weimai.util.alarm;

import android.util.Log;

import com.torvilor.weimai.util.Constants;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AlarmClock {

	private static AlarmClock instance;
	private ScheduledThreadPoolExecutor executor;
	/**
	 * Copy-on-write lets checkAlarms remove entries while iterating its snapshot, and lets addTask
	 * run from other threads during a tick.
	 */
	private CopyOnWriteArrayList<CacheRequest> tasks;

	private volatile boolean started = false;

	private AlarmClock() {
		tasks = new CopyOnWriteArrayList<CacheRequest>();
		executor = new ScheduledThreadPoolExecutor(Constants.cpuCount);
	}

	public static synchronized AlarmClock getInstance() {
		if (instance == null) {
			instance = new AlarmClock();
		}
		return instance;
	}

	public void checkAlarms(long nowMs) {
		for (CacheRequest task : tasks) {
			if (task.getRepeatCount() == 0) {
				tasks.remove(task);
			} else {
				if (nowMs >= task.getTriggerTime()) {
					task.fire(nowMs);
				}
			}
		}
	}

	public void addTask(CacheRequest task) {
		this.tasks.add(task);
	}

	public void start() {
		if (!started) {
			started = true;
			// With a fixed delay, each tick begins 50 ms after the previous one ends, so slow fire
			// calls stretch the interval.
			executor.scheduleWithFixedDelay(new AlarmTicker(), 0, 50,
					TimeUnit.MILLISECONDS);
		}
	}

	class AlarmTicker implements Runnable {
		@Override
		public void run() {
			try {
				checkAlarms(System.currentTimeMillis());
			} catch (Exception e) {
				// Catching here keeps the schedule running, because an exception escaping run
				// would cancel all later ticks.
				Log.e("", "alarm clock fire error", e);
			}
		}

	}
}
