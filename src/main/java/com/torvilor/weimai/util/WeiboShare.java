/*
 * Posts a text status to Sina Weibo using the stored Sina token, then reports back to the calling
 * activity. On failure it dismisses the loading dialog and shows a long toast, adding a reason for
 * a few known error codes. On success it dismisses the dialog, records the share through
 * CrashReporter and finishes the activity.
 */
package com.torvilor.weimai.util;

import android.text.TextUtils;
import android.widget.Toast;

import com.tracker.agent.CrashReporter;
import com.tracker.agent.data.ShareParams;
import com.torvilor.weimai.net.handler.JsonResponseHandler;
import com.torvilor.weimai.net.params.RequestParams2;
import com.torvilor.weimai.ui.BaseActivity;
import com.torvilor.weimai.widget.LoadingDialog;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class WeiboShare {
	public static void shareStatus(final BaseActivity activity,
			final LoadingDialog dialog, String context) {
		RequestParams2 params = new RequestParams2();
		params.put("access_token", UserPrefs.getPlatSinaUserToken());
		params.put("status", context);
		HttpUtil.postAbsolute("https://api.weibo.com/2/statuses/update.json",
				params, new JsonResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						// If the activity is gone or finishing, both callbacks skip all work,
						// including closing the dialog.
						if (activity == null || activity.isFinishing()) {
							return;
						}
						if (dialog != null) {
							dialog.dismiss();
						}
						// error_code stays 0 when the body is null or has no integer error_code,
						// and 0 matches no case below.
						int error_code = 0;
						try {
							error_code = (errorResponse == null) ? 0
									: errorResponse.getInt("error_code");
						} catch (JSONException e) {
						}
						String message = null;
						switch (error_code) {
						case 20016:
							message = "发布内容过于频繁";
							break;
						case 20017:
							message = "提交相似的信息";
							break;
						case 20018:
							message = "包含非法网址";
							break;
						case 20019:
							message = "提交相同的信息";
							break;
						case 20020:
							message = "包含广告信息";
							break;
						case 20021:
							message = "包含非法内容";
							break;
						}
						// With no known reason only the base text shows; code 20016 gives the base
						// text, a comma and its reason.
						String text = TextUtils.isEmpty(message) ? "分享失败"
								: "分享失败," + message;
						Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						if (activity == null || activity.isFinishing()) {
							return;
						}
						if (dialog != null) {
							dialog.dismiss();
						}
						ShareParams shareParams = new ShareParams(
								ShareParams.Platform.SINA_WEIBO,
								UserPrefs.getPlatSinaUserId());
						CrashReporter.share(activity, shareParams);
						// Only success closes the screen; after a failure the activity stays open.
						activity.finish();
					}
				});
	}
}
