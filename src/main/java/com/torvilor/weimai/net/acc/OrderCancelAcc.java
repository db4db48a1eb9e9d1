/*
 * Sends an order cancellation to the buyer order change endpoint with login required. The reply is
 * a plain FairyApiResult with no typed payload, and all request logic is inherited from
 * BaseHttpAccessor.
 */
package com.torvilor.weimai.net.acc;

import com.fasterxml.jackson.core.type.TypeReference;
import com.torvilor.weimai.net.http.WeimaiHttpResponseHandler;
import com.torvilor.weimai.net.requestparams.OrderCancelParams;
import com.torvilor.weimai.net.result.FairyApiResult;

/**
*
* @description: 订单取消访问器
*
*/
public class OrderCancelAcc extends BaseHttpAccessor<OrderCancelParams, FairyApiResult> {

    private static final boolean needLogin = true;

    private static final String urlPath = "https://core.shopapp.example/client/buyer/order/change";

    private static final TypeReference<FairyApiResult> resultTypeRef = new TypeReference<FairyApiResult>(){};


    /**
     * This class adds nothing to OrderCancelParams beyond the fixed route and result type.
     */
    public OrderCancelAcc(OrderCancelParams reqParams, WeimaiHttpResponseHandler<FairyApiResult> responseHandler) {
        super(urlPath, needLogin, resultTypeRef,reqParams, responseHandler);
    }

}
