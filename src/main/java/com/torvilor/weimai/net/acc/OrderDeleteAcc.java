/*
 * Deletes a buyer order: OrderDeleteParams go to the delete endpoint with login required, and the
 * response is read as a plain FairyApiResult without a typed payload.
 */
package com.torvilor.weimai.net.acc;

import com.fasterxml.jackson.core.type.TypeReference;
import com.torvilor.weimai.net.http.WeimaiHttpResponseHandler;
import com.torvilor.weimai.net.requestparams.OrderDeleteParams;
import com.torvilor.weimai.net.result.FairyApiResult;

/**
*
* @description: 删除订单访问器
*
*/
public class OrderDeleteAcc extends BaseHttpAccessor<OrderDeleteParams, FairyApiResult> {

    private static final boolean needLogin = true;

    private static final String urlPath = "https://core.shopapp.example/client/buyer/order/delete";

    private static final TypeReference<FairyApiResult> resultTypeRef = new TypeReference<FairyApiResult>(){};


    /**
     * There is no override of access, so sending follows BaseHttpAccessor unchanged.
     */
    public OrderDeleteAcc(OrderDeleteParams reqParams, WeimaiHttpResponseHandler<FairyApiResult> responseHandler) {
        super(urlPath, needLogin, resultTypeRef,reqParams, responseHandler);
    }
}
