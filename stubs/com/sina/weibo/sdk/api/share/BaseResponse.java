/* Stand-in for the Sina Weibo SDK's BaseResponse (not served by any registry): how the Weibo client answered a share. */
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
    public int errCode;
    public String errMsg;
    public String transaction;
}
