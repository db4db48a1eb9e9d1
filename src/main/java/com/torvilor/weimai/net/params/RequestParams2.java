/*
 * Adds a JSON mode to loopj RequestParams: setJsonRequest also switches on the JSON streamer, and
 * the int and long put overloads then store boxed numbers. Call setJsonRequest before the puts,
 * because values put earlier were already stored in form mode.
 */
package com.torvilor.weimai.net.params;

import com.loopj.android.http.RequestParams;

/**
 * 请求参数. setJsonRequest(true)时参数以JSON请求体发送, 数字保持为JSON数字
 */
public class RequestParams2 extends RequestParams {

	private static final long serialVersionUID = 3311620925427183764L;

	private boolean jsonRequest;

	public void setJsonRequest(boolean jsonRequest) {
		this.jsonRequest = jsonRequest;
		setUseJsonStreamer(jsonRequest);
	}

	@Override
	public void put(String key, int value) {
		if (jsonRequest) {
			// Casting to Object selects put(String, Object), so the value stays an Integer instead
			// of the string that the base int overload stores.
			put(key, (Object) Integer.valueOf(value));
		} else {
			super.put(key, value);
		}
	}

	@Override
	public void put(String key, long value) {
		if (jsonRequest) {
			put(key, (Object) Long.valueOf(value));
		} else {
			super.put(key, value);
		}
	}
}
