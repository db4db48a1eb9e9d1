package com.torvilor.weimai.http;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.torvilor.weimai.net.handler.ResponseHandler;
import com.torvilor.weimai.net.params.RequestParams2;

import org.apache.http.Header;

/**
 * HttpUtil使用的http客户端: getRequest发GET, sendRequest发POST
 */
public class MallHttpClient {
	private AsyncHttpClient client = new AsyncHttpClient();

	public void getRequest(Context context, String url, Header[] headers, RequestParams2 params, ResponseHandler handler) {
		client.get(context, url, headers, params, handler);
	}

	public void sendRequest(Context context, String url, Header[] headers, RequestParams2 params, ResponseHandler handler) {
		client.post(context, url, headers, params, null, handler);
	}
}
