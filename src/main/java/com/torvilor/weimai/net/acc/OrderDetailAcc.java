/*
 * Loads the detail view of one buyer order from the order detail endpoint, with login required,
 * decoding a CommonApiResult that wraps an OrderDetail.
 */
package com.torvilor.weimai.net.acc;

import com.fasterxml.jackson.core.type.TypeReference;
import com.torvilor.weimai.dto.v4.OrderDetail;
import com.torvilor.weimai.net.http.WeimaiHttpResponseHandler;
import com.torvilor.weimai.net.requestparams.OrderDetailParams;
import com.torvilor.weimai.net.result.CommonApiResult;

/**
*
* @description: 获取订单详情
*
*/
public class OrderDetailAcc extends BaseHttpAccessor<OrderDetailParams, CommonApiResult<OrderDetail>> {

    private static final boolean needLogin = true;

    /**
     * This differs from OrderDetailInfoAcc, which takes the same params type but calls the info
     * route and yields an Order.
     */
    private static final String urlPath = "https://core.shopapp.example/client/buyer/order/detail";

    private static final TypeReference<CommonApiResult<OrderDetail>> resultTypeRef = new TypeReference<CommonApiResult<OrderDetail>>(){};


    public OrderDetailAcc(OrderDetailParams reqParams, WeimaiHttpResponseHandler<CommonApiResult<OrderDetail>> responseHandler) {
        super(urlPath, needLogin, resultTypeRef,reqParams, responseHandler);
    }
}
