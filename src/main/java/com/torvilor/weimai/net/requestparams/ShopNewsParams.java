/*
 * Declares no fields, so only the common BaseRequestParams fields are sent.
 */
package com.torvilor.weimai.net.requestparams;

public class ShopNewsParams extends BaseRequestParams {
}
