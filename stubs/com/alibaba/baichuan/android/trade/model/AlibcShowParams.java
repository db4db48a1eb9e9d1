/* Stand-in for Alibaba Baichuan's AlibcShowParams (not served by any registry): how a Taobao page would be opened. */
package com.alibaba.baichuan.android.trade.model;

public class AlibcShowParams {
    public final OpenType openType;
    public final boolean backFlag;

    public AlibcShowParams(OpenType openType, boolean backFlag) {
        this.openType = openType;
        this.backFlag = backFlag;
    }
}
