/* Stand-in for Alibaba Baichuan's AlibcBasePage (not served by any registry): a Taobao page to show. */
package com.alibaba.baichuan.android.trade.page;

public abstract class AlibcBasePage {
}
