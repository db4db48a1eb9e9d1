/*
 * Handler that delivers the thumbnail in msg.obj to its callback under a fixed key, then stores it
 * in ThumbnailLoader's shared cache, on the thread whose Looper was current when it was created.
 */
package com.torvilor.weimai.thumbnail;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

public class ThumbHandler extends Handler {

	private String key;
	private ThumbCallback callback;

	public ThumbHandler(String key, ThumbCallback callback) {
		this.key = key;
		this.callback = callback;
	}

	@Override
	public void handleMessage(Message msg) {
		Drawable thumb = (Drawable) msg.obj;
		this.callback.onThumbLoaded(key, thumb);
		ThumbnailLoader.putCache(key, thumb);
	}

}
