/*
 * Submits shipping details for a refund through a login-required endpoint. The request is taken
 * from DrawbackAddexpressParams, and the reply is read as a plain FairyApiResult.
 */
package com.torvilor.weimai.net.acc;

import com.fasterxml.jackson.core.type.TypeReference;
import com.torvilor.weimai.net.http.WeimaiHttpResponseHandler;
import com.torvilor.weimai.net.requestparams.DrawbackAddexpressParams;
import com.torvilor.weimai.net.result.FairyApiResult;

public class DrawbackAddexpressAcc extends BaseHttpAccessor<DrawbackAddexpressParams, FairyApiResult>
{
    private final static boolean needLogin = true;
    private final static String urlPath = "http://api.shop.example/client/buyer/order/refund/addexpress";
    /**
     * The type token has no payload type, so callers only get the common status fields back.
     */
    private final static TypeReference<FairyApiResult> resultTypeRef = new TypeReference<FairyApiResult>() {};

    public DrawbackAddexpressAcc(DrawbackAddexpressParams reqParams, WeimaiHttpResponseHandler<FairyApiResult> rspH) {
        super(urlPath, needLogin, resultTypeRef, reqParams, rspH);
    }
}
