/* Stand-in for the WeChat SDK's WXAPIFactory (not served by any registry): makes the WeChat API.
 * WeChat counts as installed when the package manager knows com.tencent.mm (as the real SDK checks).
 * Each request handed to sendReq is kept (getLastSentReq), so a test can see the share. */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class WXAPIFactory {
    private static SendMessageToWX.Req lastSentReq;

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new WXApi(context);
    }

    /** The last request any WeChat API of this process was handed (for tests to read). */
    public static SendMessageToWX.Req getLastSentReq() {
        return lastSentReq;
    }

    private static class WXApi implements IWXAPI {
        private final Context context;

        WXApi(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String appId) {
            return true;
        }

        @Override
        public boolean isWXAppInstalled() {
            try {
                context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean isWXAppSupportAPI() {
            return isWXAppInstalled();
        }

        @Override
        public boolean sendReq(SendMessageToWX.Req req) {
            lastSentReq = req;
            return isWXAppInstalled();
        }
    }
}
