/*
 * Fetches the client version information with no request parameters and forwards the raw JSON to a
 * MessageHandler inside a Bundle. On failure it reports the server's errorCode when one can be
 * read.
 */
package com.torvilor.weimai.service;

import android.os.Message;
import android.util.Log;

import com.torvilor.weimai.app.MessageHandler;
import com.torvilor.weimai.net.handler.JsonResponseHandler;
import com.torvilor.weimai.util.HttpUtil;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class VersionService {

	private static final String TAG = VersionService.class.getName();

	public static void getVersionInfo(final MessageHandler handler) {
		Log.d(TAG, "VersionInfoService.getVersionInfo----------------");
		HttpUtil.getRaw("http://core.shop.example/client/others/version", null, new JsonResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject result) {
				Log.d(TAG, "-----VersionInfoService.onSuccess:" + result);
				final Message msg = Message.obtain();
				// The handler reads the Bundle: key tags the request, result holds the response
				// text, and index is fixed at 2.
				msg.getData().putString("key", "getVersionInfo2");
				msg.getData().putString("result", result.toString());
				msg.getData().putInt("index", 2);
				handler.onMessageReceived(msg);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				Log.d(TAG, "-----VersionInfoService.onFailure:" + errorResponse);
				Message msg = Message.obtain();
				if (errorResponse != null)
					msg.arg2 = errorResponse.optInt("errorCode");
				handler.onMessageError(msg);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Log.d(TAG, "-----VersionInfoService.onFailure:" + responseString);
				Message msg = Message.obtain();
				// This overload covers a body that is not JSON. The text is parsed only to pull
				// errorCode, and a parse failure leaves arg2 at 0.
				if (responseString != null)
					try {
						msg.arg2 = new JSONObject(responseString).optInt("errorCode");
					} catch (JSONException e) {
					}
				handler.onMessageError(msg);
			}
		});
	}
}
