/*
 * Callback that receives a progress value as a float.
 */
package com.torvilor.weimai.widget;

public interface FloatCallback {
	public void onProgress(float progress);
}
