/*
 * Cancels a refund request through a login-required call. Parameters come from
 * DrawbackCancelParams, and the reply is read as a bare FairyApiResult with no payload.
 */
package com.torvilor.weimai.net.acc;

import com.fasterxml.jackson.core.type.TypeReference;
import com.torvilor.weimai.net.http.WeimaiHttpResponseHandler;
import com.torvilor.weimai.net.requestparams.DrawbackCancelParams;
import com.torvilor.weimai.net.result.FairyApiResult;

public class DrawbackCancelAcc extends BaseHttpAccessor<DrawbackCancelParams, FairyApiResult>
{
    private final static boolean needLogin = true;
    private final static String urlPath = "http://api.shop.example/client/buyer/order/refund/cancel";
    private final static TypeReference<FairyApiResult> resultTypeRef = new TypeReference<FairyApiResult>() {};

    /**
     * The login flag and type token are fixed per class, so callers can only supply params and a
     * handler.
     */
    public DrawbackCancelAcc(DrawbackCancelParams reqParams, WeimaiHttpResponseHandler<FairyApiResult> rspH) {
        super(urlPath, needLogin, resultTypeRef, reqParams, rspH);
    }
}
