/*
 * Asks the server to extend the buyer's confirm-receipt deadline on an order. It posts
 * OrderDelayParams to the delay endpoint with login required and decodes a bare FairyApiResult
 * through the inherited BaseHttpAccessor flow.
 */
package com.torvilor.weimai.net.acc;

import com.fasterxml.jackson.core.type.TypeReference;
import com.torvilor.weimai.net.http.WeimaiHttpResponseHandler;
import com.torvilor.weimai.net.requestparams.OrderDelayParams;
import com.torvilor.weimai.net.result.FairyApiResult;

/**
*
* @description: 订单延长确收时间
*
*/
public class OrderDelayAcc extends BaseHttpAccessor<OrderDelayParams, FairyApiResult> {

    private static final boolean needLogin = true;

    private static final String urlPath = "https://core.shopapp.example/client/buyer/order/delay";

    private static final TypeReference<FairyApiResult> resultTypeRef = new TypeReference<FairyApiResult>(){};


    /**
     * Only wires the route constants into the base constructor.
     */
    public OrderDelayAcc(OrderDelayParams reqParams, WeimaiHttpResponseHandler<FairyApiResult> responseHandler) {
        super(urlPath, needLogin, resultTypeRef,reqParams, responseHandler);
    }
}
