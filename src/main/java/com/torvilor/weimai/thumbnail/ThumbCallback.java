/*
 * Receives a loaded thumbnail together with the key it was requested under.
 */
package com.torvilor.weimai.thumbnail;

import android.graphics.drawable.Drawable;

public interface ThumbCallback {
	void onThumbLoaded(Object key, Drawable thumb);
}
