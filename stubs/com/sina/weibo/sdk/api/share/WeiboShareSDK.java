/* Stand-in for the Sina Weibo SDK's WeiboShareSDK (not served by any registry): makes the share API
 * and keeps the last share handed to it, so a test can see it. */
package com.sina.weibo.sdk.api.share;

import android.content.Context;

public class WeiboShareSDK {
    static SendMultiMessageToWeiboRequest lastSentRequest;

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new WeiboShareAPIImpl(context, appKey);
    }

    /** The last request any share API of this process sent to the Weibo client (for tests to read). */
    public static SendMultiMessageToWeiboRequest getLastSentRequest() {
        return lastSentRequest;
    }
}
