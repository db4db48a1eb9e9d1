/*
 * Retrieves the first order message for the signed-in user from the push ordermsg first endpoint.
 * It reuses the system message list params type and reads the reply as a CommonApiResult around a
 * ListForResult of OrderMessage.
 */
package com.torvilor.weimai.net.acc;

import com.fasterxml.jackson.core.type.TypeReference;
import com.torvilor.weimai.dto.v4.ListForResult;
import com.torvilor.weimai.dto.v4.OrderMessage;
import com.torvilor.weimai.net.http.WeimaiHttpResponseHandler;
import com.torvilor.weimai.net.requestparams.SystemMessageListParams;
import com.torvilor.weimai.net.result.CommonApiResult;

/**
*
* @description: 订单 消息第一条 接口访问器
*
*/
public class OrderMessageAcc extends BaseHttpAccessor<SystemMessageListParams, CommonApiResult<ListForResult<OrderMessage>>> {

    private static final boolean needLogin = true;

    private static final String urlPath = "https://core.shopapp.example/client/push/ordermsg/first";

    /**
     * This route decodes into ListForResult, while the message list accessor uses ListDataResult;
     * the two routes map to different wrapper types.
     */
    private static final TypeReference<CommonApiResult<ListForResult<OrderMessage>>> resultTypeRef = new TypeReference<CommonApiResult<ListForResult<OrderMessage>>>(){};


    public OrderMessageAcc(SystemMessageListParams reqParams, WeimaiHttpResponseHandler<CommonApiResult<ListForResult<OrderMessage>>> responseHandler) {
        super(urlPath, needLogin, resultTypeRef,reqParams, responseHandler);
    }

}
