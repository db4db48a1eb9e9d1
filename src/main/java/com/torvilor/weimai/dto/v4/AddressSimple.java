/*
 * Adds no fields, so it keeps Address's fields and toStr.
 */
package com.torvilor.weimai.dto.v4;

/**
 * 订单中的收货地址
 */
public class AddressSimple extends Address {
    private static final long serialVersionUID = 1829052096102938148L;
}
