/* Stand-in for the WeChat SDK's IWXAPI (not served by any registry). */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean isWXAppSupportAPI();

    boolean sendReq(SendMessageToWX.Req req);
}
