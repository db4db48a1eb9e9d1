/*
 * Typed hook that BackgroundTask runs before queuing work and after executing it; it adds nothing
 * to Runnable.
 */
package com.torvilor.weimai.push.getui;

public interface GetuiCallback extends Runnable {
}
