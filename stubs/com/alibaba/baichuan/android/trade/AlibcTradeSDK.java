/* Stand-in for Alibaba Baichuan's AlibcTradeSDK (not served by any registry): the init has nothing to set up here and succeeds. */
package com.alibaba.baichuan.android.trade;

import android.app.Application;

import com.alibaba.baichuan.android.trade.callback.AlibcTradeInitCallback;

public class AlibcTradeSDK {
    /**
     * Answers onSuccess at once, before asyncInit returns and never with onFailure, unlike the
     * SDK, which answers after its init has run.
     */
    public static void asyncInit(Application application, AlibcTradeInitCallback callback) {
        callback.onSuccess();
    }
}
