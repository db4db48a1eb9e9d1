/*
 * Sends a GetuiPushUpdateClient params object to the push client update endpoint. The call needs
 * login, and only a FairyApiResult status comes back.
 */
package com.torvilor.weimai.net.acc;

import com.fasterxml.jackson.core.type.TypeReference;
import com.torvilor.weimai.net.http.WeimaiHttpResponseHandler;
import com.torvilor.weimai.net.requestparams.GetuiPushUpdateClient;
import com.torvilor.weimai.net.result.FairyApiResult;

public class GetuiPushUpdateClientAcc extends BaseHttpAccessor<GetuiPushUpdateClient, FairyApiResult>
{
    private final static boolean needLogin = true;
    private final static String urlPath = "http://api.shop.example/client/push/updateclient";
    /**
     * No payload type is given, so the handler receives only the common result fields.
     */
    private final static TypeReference<FairyApiResult> resultTypeRef = new TypeReference<FairyApiResult>() {};

    public GetuiPushUpdateClientAcc(GetuiPushUpdateClient reqParams, WeimaiHttpResponseHandler<FairyApiResult> rspH) {
        // Sending is entirely inherited from the base accessor.
        super(urlPath, needLogin, resultTypeRef, reqParams, rspH);
    }
    


}
