/* Stand-in for com.tracker.agent.data.ShareParams (an unknown analytics SDK, not served by any registry): which platform a share went to, and by whom. */
package com.tracker.agent.data;

public class ShareParams {
    public enum Platform {
        SINA_WEIBO
    }

    private final Platform platform;
    private final String uid;

    public ShareParams(Platform platform, String uid) {
        this.platform = platform;
        this.uid = uid;
    }

    public Platform getPlatform() {
        return platform;
    }

    public String getUid() {
        return uid;
    }
}
