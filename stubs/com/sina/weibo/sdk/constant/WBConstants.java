/* Stand-in for the Sina Weibo SDK's WBConstants (not served by any registry): the share response codes. */
package com.sina.weibo.sdk.constant;

public class WBConstants {
    public static final class ErrorCode {
        public static final int ERR_OK = 0;
        public static final int ERR_CANCEL = 1;
        public static final int ERR_FAIL = 2;
    }
}
