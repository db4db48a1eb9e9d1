/* Stand-in for Alibaba Baichuan's AlibcResultType (not served by any registry): added to cart, or paid. */
package com.alibaba.baichuan.trade.biz.context;

public enum AlibcResultType {
    TYPECART,
    TYPEPAY
}
