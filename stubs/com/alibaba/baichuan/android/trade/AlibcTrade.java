/* Stand-in for Alibaba Baichuan's AlibcTrade (not served by any registry): answers unpaid.
 * There is no Taobao page or account here, so show() opens nothing and reports that nothing was bought.
 * Only a test may set another answer, with setResultForTests. */
package com.alibaba.baichuan.android.trade;

import android.app.Activity;

import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.AlibcTaokeParams;
import com.alibaba.baichuan.android.trade.page.AlibcBasePage;
import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;

import java.util.Map;

public class AlibcTrade {
    public static final int ERR_NOT_PAID = -1;

    private static AlibcTradeResult testResult;

    /** For tests only: from now on show() answers with this result. Pass null to go back to answering unpaid. */
    public static void setResultForTests(AlibcTradeResult result) {
        testResult = result;
    }

    public static void show(Activity activity, AlibcBasePage page, AlibcShowParams showParams,
            AlibcTaokeParams taokeParams, Map<String, String> exParams, AlibcTradeCallback callback) {
        if (testResult != null) {
            callback.onTradeSuccess(testResult);
        } else {
            callback.onFailure(ERR_NOT_PAID, "not paid: no Taobao trade page here");
        }
    }
}
