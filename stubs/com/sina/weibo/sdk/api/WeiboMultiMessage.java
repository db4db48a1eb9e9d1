/* Stand-in for the Sina Weibo SDK's WeiboMultiMessage (not served by any registry): a post of text and picture. */
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
}
