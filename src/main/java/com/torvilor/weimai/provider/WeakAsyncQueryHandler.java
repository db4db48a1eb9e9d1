/*
 * Runs ContentResolver operations off the calling thread through AsyncQueryHandler and forwards
 * each result to an AsyncListener held only through a weak reference. Once the listener is garbage
 * collected or set to null, results are dropped, and query cursors are closed either way.
 */
package com.torvilor.weimai.provider;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import java.lang.ref.WeakReference;

public class WeakAsyncQueryHandler extends AsyncQueryHandler {
	/**
	 * Null when no listener was given; getListener then returns null and every callback becomes a
	 * no-op.
	 */
	private WeakReference<AsyncListener> listenerRef;

	public WeakAsyncQueryHandler(ContentResolver cr, AsyncListener listener) {
		super(cr);
		setListener(listener);
	}

	private AsyncListener getListener() {
		return listenerRef == null ? null : listenerRef.get();
	}

	public void setListener(AsyncListener listener) {
		listenerRef = listener != null ? new WeakReference<AsyncListener>(listener) : null;
	}

	@Override
	protected void onDeleteComplete(int token, Object cookie, int result) {
		AsyncListener listener = getListener();
		if (listener != null) {
			listener.onDeleteComplete2(token, cookie, result);
		}
	}

	@Override
	protected void onInsertComplete(int token, Object cookie, Uri uri) {
		AsyncListener listener = getListener();
		if (listener != null) {
			listener.onInsertComplete2(token, cookie, uri);
		}
	}

	@Override
	protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
		AsyncListener listener = getListener();
		if (listener != null) {
			// The cursor is closed as soon as onQueryComplete2 returns, so the listener must read
			// what it needs inside the callback and not keep the cursor.
			listener.onQueryComplete2(token, cookie, cursor);
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		} else if (cursor != null) {
			cursor.close();
		}
	}

	@Override
	protected void onUpdateComplete(int token, Object cookie, int result) {
		AsyncListener listener = getListener();
		if (listener != null) {
			listener.onUpdateComplete2(token, cookie, result);
		}
	}

	@Override
	public void startQuery(int token, Object cookie, Uri uri, String[] projection, String selection, String[] selectionArgs, String orderBy) {
		super.startQuery(token, cookie, uri, projection, selection, selectionArgs, orderBy);
	}

	/**
	 * Every callback has an empty default, so a subclass overrides only the results it cares
	 * about.
	 */
	public static class AsyncListener {
		protected void onUpdateComplete2(int token, Object cookie, int result) {
		};

		protected void onQueryComplete2(int token, Object cookie, Cursor cursor) {
		};

		protected void onInsertComplete2(int token, Object cookie, Uri uri) {
		};

		protected void onDeleteComplete2(int token, Object cookie, int result) {
		};
	}
}
