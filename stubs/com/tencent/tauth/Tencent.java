/* Stand-in for the QQ SDK's Tencent (not served by any registry): holds the app's QQ token.
 * No QQ client answers here, so onActivityResult never has a pending answer to hand on. */
package com.tencent.tauth;

import android.content.Context;
import android.content.Intent;

import com.tencent.connect.auth.QQToken;

public class Tencent {
    private final QQToken token;

    private Tencent(String appId) {
        this.token = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public QQToken getQQToken() {
        return token;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
