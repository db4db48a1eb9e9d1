/*
 * Fetches one buyer order from the order info endpoint with login required, decoding a
 * CommonApiResult wrapping an Order even though it shares its description with the detail
 * accessor.
 */
package com.torvilor.weimai.net.acc;

import com.fasterxml.jackson.core.type.TypeReference;
import com.torvilor.weimai.dto.v4.Order;
import com.torvilor.weimai.net.http.WeimaiHttpResponseHandler;
import com.torvilor.weimai.net.requestparams.OrderDetailParams;
import com.torvilor.weimai.net.result.CommonApiResult;

/**
*
* @description: 获取订单详情
*
*/
public class OrderDetailInfoAcc extends BaseHttpAccessor<OrderDetailParams, CommonApiResult<Order>> {

    private static final boolean needLogin = true;

    private static final String urlPath = "https://core.shopapp.example/client/buyer/order/info";

    private static final TypeReference<CommonApiResult<Order>> resultTypeRef = new TypeReference<CommonApiResult<Order>>(){};


    /**
     * Accepts OrderDetailParams, the same parameter type the detail route uses, so one params
     * object can feed either accessor.
     */
    public OrderDetailInfoAcc(OrderDetailParams reqParams, WeimaiHttpResponseHandler<CommonApiResult<Order>> responseHandler) {
        super(urlPath, needLogin, resultTypeRef,reqParams, responseHandler);
    }
}
