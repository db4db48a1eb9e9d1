/*
 * Fetches the details of one refund through a login-required call. The response is read as a
 * CommonApiResult wrapping DrawbackDetail.
 */
package com.torvilor.weimai.net.acc;

import com.fasterxml.jackson.core.type.TypeReference;
import com.torvilor.weimai.dto.v4.DrawbackDetail;
import com.torvilor.weimai.net.http.WeimaiHttpResponseHandler;
import com.torvilor.weimai.net.requestparams.DrawbackDetailParams;
import com.torvilor.weimai.net.result.CommonApiResult;

public class DrawbackDetailAcc extends BaseHttpAccessor<DrawbackDetailParams, CommonApiResult<DrawbackDetail>>
{
    private final static boolean needLogin = true;
    private final static String urlPath = "http://api.shop.example/client/buyer/order/refund/info";
    /**
     * The nested generic type survives at runtime only through this anonymous subclass, which is
     * why it is not a plain class literal.
     */
    private final static TypeReference<CommonApiResult<DrawbackDetail>> resultTypeRef = new TypeReference<CommonApiResult<DrawbackDetail>>() {};

    public DrawbackDetailAcc(DrawbackDetailParams reqParams, WeimaiHttpResponseHandler<CommonApiResult<DrawbackDetail>> rspH) {
        // Request building and sending are inherited unchanged from the base accessor.
        super(urlPath, needLogin, resultTypeRef, reqParams, rspH);
    }
}
