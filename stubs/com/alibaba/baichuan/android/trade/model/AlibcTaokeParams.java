/* Stand-in for Alibaba Baichuan's AlibcTaokeParams (not served by any registry): affiliate parameters; the app passes none. */
package com.alibaba.baichuan.android.trade.model;

public class AlibcTaokeParams {
}
