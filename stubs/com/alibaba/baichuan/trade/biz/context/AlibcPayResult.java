/* Stand-in for Alibaba Baichuan's AlibcPayResult (not served by any registry): the Taobao orders that were paid. */
package com.alibaba.baichuan.trade.biz.context;

import java.util.ArrayList;
import java.util.List;

public class AlibcPayResult {
    public List<String> paySuccessOrders = new ArrayList<String>();
}
