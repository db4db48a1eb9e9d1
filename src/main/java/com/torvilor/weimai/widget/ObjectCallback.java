/*
 * Callback that hands back a single result of any object type.
 */
package com.torvilor.weimai.widget;

public interface ObjectCallback {
	public void onResult(Object obj);
}
