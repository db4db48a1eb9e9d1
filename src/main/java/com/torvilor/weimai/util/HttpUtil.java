/*
 * Static helpers that send requests through one shared MallHttpClient and differ only in how the
 * final URL is built: fixed mall or core hosts, a configured base URL, or the caller's URL as
 * given. Get-named methods call getRequest, the others sendRequest.
 */
package com.torvilor.weimai.util;

import com.torvilor.weimai.http.MallHttpClient;
import com.torvilor.weimai.net.handler.ResponseHandler;
import com.torvilor.weimai.net.params.RequestParams2;

import org.apache.http.Header;

public class HttpUtil {
	/**
	 * Shared by every method, so all requests from this class use one client instance.
	 */
	private static final MallHttpClient client = new MallHttpClient();

	private static String withBasePath(String relativePath) {
		// Plain concatenation adds no slash, so relativePath must fit how baseUrl ends.
		return Constants.baseUrl + relativePath;
	}


	private static String buildUrl(String url) {
		if (url.startsWith("/client"))
			return "https://core.weimai.com" + url;
		else
			return "https://mall.weimai.com/weimai/" + url;
	}

    public static void getMall(String url, RequestParams2 params, ResponseHandler handler){
        client.getRequest(null, buildUrl(url), null, params, handler);
    }

    public static void postMall(String url, RequestParams2 params, ResponseHandler handler){
        client.sendRequest(null, buildUrl(url), null, params, handler);
    }


	public static void getClient(String relativePath, RequestParams2 params, ResponseHandler handler) {
		client.getRequest(null, withBasePath(relativePath), null, params, handler);
	}
	/**
	 * The caller's headers go through sendRequest, the same client call the post methods use.
	 */
	public static void getWithHeaders(String url, RequestParams2 params, Header[]headers, ResponseHandler handler){
		client.sendRequest(null, url, headers, params, handler);
	}
	public static void getRaw(String url, RequestParams2 params, ResponseHandler handler){
        client.getRequest(null, url, null, params, handler);
	}

	public static void postAbsolute(String url, RequestParams2 params, ResponseHandler handler) {
        client.sendRequest(null, url, null, params, handler);

	}
	public static void getAbsolute(String url, RequestParams2 params, ResponseHandler handler) {
        client.getRequest(null, url, null, params, handler);

	}


}
