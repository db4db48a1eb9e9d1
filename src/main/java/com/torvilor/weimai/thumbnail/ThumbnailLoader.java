/*
 * Loads MediaStore mini thumbnails by image id and keeps them in a shared LRU cache bounded by
 * memory. A cache hit is returned directly. On a miss it returns null, then decodes and, if asked,
 * rotates the bitmap on a fixed thread pool, caches it, and posts it to a ThumbHandler that calls
 * the callback. The calling thread therefore needs a Looper, because the ThumbHandler is created
 * on it.
 */
package com.torvilor.weimai.thumbnail;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory.Options;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.provider.MediaStore.Images.Thumbnails;
import android.support.v4.util.LruCache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThumbnailLoader {
	private static final ExecutorService executor = Executors.newFixedThreadPool(Runtime
			.getRuntime().availableProcessors());
	/**
	 * Capacity is a quarter of the maximum heap in bytes; sizeOf counts a bitmap as rowBytes ×
	 * height (a 100×100 ARGB_8888 bitmap counts 400 × 100 = 40000) and any other entry as 1.
	 */
	private static final LruCache<String, Drawable> cache = new LruCache<String, Drawable>(
			(int) (Runtime.getRuntime().maxMemory() / 4)) {
		@Override
		protected int sizeOf(String key, Drawable value) {
			if (value instanceof BitmapDrawable && ((BitmapDrawable) value).getBitmap() != null) {
				Bitmap b = ((BitmapDrawable) value).getBitmap();
				return b.getRowBytes() * b.getHeight();
			}
			return 1;
		}
	};
	private static ThumbnailLoader instance;

	private ThumbnailLoader() {
	}

	public synchronized static ThumbnailLoader getInstance() {
		if (instance == null) {
			instance = new ThumbnailLoader();
		}
		return instance;
	}

	public static void putCache(String key, Drawable d) {
		if (key != null) {
			cache.put(key, d);
		}
	}

	public Drawable loadThumbnail(final int rotation, final ContentResolver resolver,
			final String id, final ThumbCallback callback) {
		if (id == null) {
			return null;
		}

		Drawable thumbnail = cache.get(id);
		if (thumbnail == null) {
			final ThumbHandler handler = new ThumbHandler(id, callback);
			executor.submit(new Runnable() {

				@Override
				public void run() {
					Options options = new Options();
					// id must be a decimal image id; a non-numeric id throws inside the task, and
					// then nothing is delivered.
					Bitmap bmp = Thumbnails.getThumbnail(resolver, Long.parseLong(id),
							Thumbnails.MINI_KIND, options);
					// A null bitmap is neither cached nor delivered, so the callback never fires
					// for that id.
					if (bmp != null) {
						if (rotation != 0) {
							Matrix matrix = new Matrix();
							matrix.postRotate(rotation);
							bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
									bmp.getHeight(), matrix, true);
						}
						Drawable drawable = new BitmapDrawable(null, bmp);
						cache.put(id, drawable);
						Message msg = handler.obtainMessage(0, drawable);
						handler.sendMessage(msg);
					}
				}

			});
		}
		return thumbnail;
	}

}
