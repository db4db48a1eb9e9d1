/* Stand-in for Alibaba Baichuan's AlibcTradeResult (not served by any registry): what a Taobao page ended with. */
package com.alibaba.baichuan.trade.biz.context;

public class AlibcTradeResult {
    public AlibcResultType resultType;
    public AlibcPayResult payResult;
}
