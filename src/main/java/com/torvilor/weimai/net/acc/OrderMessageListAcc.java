/*
 * Pages through order messages from the msglist endpoint with login required. It uses
 * SystemMessageListParams for the query and decodes a CommonApiResult that holds a ListDataResult
 * of OrderMessage; request building and sending come from BaseHttpAccessor.
 */
package com.torvilor.weimai.net.acc;

import com.fasterxml.jackson.core.type.TypeReference;
import com.torvilor.weimai.dto.v4.OrderMessage;
import com.torvilor.weimai.net.http.WeimaiHttpResponseHandler;
import com.torvilor.weimai.net.requestparams.SystemMessageListParams;
import com.torvilor.weimai.net.result.CommonApiResult;
import com.torvilor.weimai.net.result.ListDataResult;

/**
*
* @description: 订单消息列表接口访问器
*
*/
public class OrderMessageListAcc extends BaseHttpAccessor<SystemMessageListParams, CommonApiResult<ListDataResult<OrderMessage>>> {

    private static final boolean needLogin = true;

    private static final String urlPath = "https://core.shopapp.example/client/push/ordermsg/msglist";

    /**
     * This type must match the JSON shape of this route; swapping in the ListForResult type from
     * the first-message accessor would change how the body is mapped.
     */
    private static final TypeReference<CommonApiResult<ListDataResult<OrderMessage>>> resultTypeRef = new TypeReference<CommonApiResult<ListDataResult<OrderMessage>>>(){};


    public OrderMessageListAcc(SystemMessageListParams reqParams, WeimaiHttpResponseHandler<CommonApiResult<ListDataResult<OrderMessage>>> responseHandler) {
        super(urlPath, needLogin, resultTypeRef,reqParams, responseHandler);
    }

}
