/*
 * Sends POST requests through a single shared asynchronous client built when the class loads,
 * passing no Android context.
 */
package com.torvilor.weimai.util;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.torvilor.weimai.http.MallHttpClient;

public class AsyncHttpHelper {
    private static final SyncHttpClient syncClient = new SyncHttpClient();
    private static final AsyncHttpClient asyncClient = MallHttpClient.newClient();

    static {
        // 90000 ms is 90 seconds; the static block sets it before any postAsync call can run.
        asyncClient.setTimeout(90000);
    }


    public static void postAsync(String url, RequestParams params, AsyncHttpResponseHandler httpResponseHandler) {
        asyncClient.post(null, url, params, httpResponseHandler);
    }
}
