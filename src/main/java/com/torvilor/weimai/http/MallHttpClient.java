package com.torvilor.weimai.http;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;
import com.torvilor.weimai.net.handler.ResponseHandler;
import com.torvilor.weimai.net.params.RequestParams2;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * HttpUtil使用的http客户端: getRequest发GET, sendRequest发POST
 */
public class MallHttpClient {
	private AsyncHttpClient client = newClient();

	/**
	 * loopj hands one HttpContext to every request; each request keeps its connection there, so two requests at once
	 * could take each other's. Each request gets a context of its own over the shared one (cookies stay shared).
	 */
	public static AsyncHttpClient newClient() {
		return new AsyncHttpClient() {
			@Override
			protected RequestHandle sendRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest,
					String contentType, ResponseHandlerInterface responseHandler, Context context) {
				return super.sendRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);
			}
		};
	}

	public void getRequest(Context context, String url, Header[] headers, RequestParams2 params, ResponseHandler handler) {
		client.get(context, url, headers, params, handler);
	}

	public void sendRequest(Context context, String url, Header[] headers, RequestParams2 params, ResponseHandler handler) {
		client.post(context, url, headers, params, null, handler);
	}
}
