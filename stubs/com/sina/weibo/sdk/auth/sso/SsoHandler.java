/* Stand-in for the Sina Weibo SDK's SsoHandler (not served by any registry): Weibo sign-in.
 * authorize() asks the Weibo client's SSO screen for a result (request code REQUEST_CODE_SSO_AUTH), as the real
 * SDK does; authorizeCallBack() reads that result: RESULT_OK hands its extras (uid, access_token, userName, ...)
 * to onComplete, or an "error" extra to onWeiboException; anything else is onCancel. */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class SsoHandler {
    public static final int REQUEST_CODE_SSO_AUTH = 32973;

    private final Activity activity;
    private final AuthInfo authInfo;
    private WeiboAuthListener listener;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
        this.activity = activity;
        this.authInfo = authInfo;
    }

    public void authorize(WeiboAuthListener listener) {
        this.listener = listener;
        Intent intent = new Intent();
        intent.setClassName("com.sina.weibo", "com.sina.weibo.SSOActivity");
        intent.putExtra("appKey", authInfo.getAppKey());
        intent.putExtra("redirectUri", authInfo.getRedirectUrl());
        intent.putExtra("scope", authInfo.getScope());
        try {
            activity.startActivityForResult(intent, REQUEST_CODE_SSO_AUTH);
        } catch (ActivityNotFoundException e) {
            this.listener = null;
            listener.onWeiboException(new WeiboException("the Weibo client is not installed"));
        }
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_SSO_AUTH || listener == null) {
            return;
        }
        WeiboAuthListener pending = listener;
        listener = null;
        Bundle values = data == null ? null : data.getExtras();
        if (resultCode == Activity.RESULT_OK && values != null) {
            String error = values.getString("error");
            if (error != null) {
                pending.onWeiboException(new WeiboException(error));
            } else {
                pending.onComplete(values);
            }
        } else {
            pending.onCancel();
        }
    }
}
