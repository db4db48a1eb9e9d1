/*
 * Opens a refund request for an order through a login-required call. The response is read as a
 * CommonApiResult wrapping DrawbackSinfo, and sending is left entirely to the base accessor.
 */
package com.torvilor.weimai.net.acc;

import com.fasterxml.jackson.core.type.TypeReference;
import com.torvilor.weimai.dto.v4.DrawbackSinfo;
import com.torvilor.weimai.net.http.WeimaiHttpResponseHandler;
import com.torvilor.weimai.net.requestparams.DrawbackApplyParams;
import com.torvilor.weimai.net.result.CommonApiResult;

public class DrawbackApplyAcc extends BaseHttpAccessor<DrawbackApplyParams, CommonApiResult<DrawbackSinfo>>
{
    private final static boolean needLogin = true;
    private final static String urlPath = "http://api.shop.example/client/buyer/order/refund/apply";
    /**
     * The type token must match the handler's generic type, because the constructor passes both to
     * the base class together.
     */
    private final static TypeReference<CommonApiResult<DrawbackSinfo>> resultTypeRef = new TypeReference<CommonApiResult<DrawbackSinfo>>() {};

    public DrawbackApplyAcc(DrawbackApplyParams reqParams, WeimaiHttpResponseHandler<CommonApiResult<DrawbackSinfo>> rspH) {
        super(urlPath, needLogin, resultTypeRef, reqParams, rspH);
    }
}
