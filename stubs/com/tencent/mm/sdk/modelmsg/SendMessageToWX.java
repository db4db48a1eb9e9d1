/* Stand-in for the WeChat SDK's SendMessageToWX (not served by any registry): a share request; scene 0 is a chat, 1 the timeline. */
package com.tencent.mm.sdk.modelmsg;

public class SendMessageToWX {
    public static class Req {
        public String transaction;
        public WXMediaMessage message;
        public int scene;
    }
}
