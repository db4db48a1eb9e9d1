/*
 * Sends an agent invitation to a login-required endpoint using generic FairyParams. The reply is
 * read as a bare FairyApiResult, and everything else is handled by the base accessor.
 */
package com.torvilor.weimai.net.acc;

import com.fasterxml.jackson.core.type.TypeReference;
import com.torvilor.weimai.net.http.WeimaiHttpResponseHandler;
import com.torvilor.weimai.net.requestparams.FairyParams;
import com.torvilor.weimai.net.result.FairyApiResult;

public class InviteAgentAcc extends BaseHttpAccessor<FairyParams, FairyApiResult>
{
    private final static boolean needLogin = true;
    private final static String urlPath = "http://api.shop.example/client/invitation/agent";
    private final static TypeReference<FairyApiResult> resultTypeRef = new TypeReference<FairyApiResult>() {};

    public InviteAgentAcc(FairyParams reqParams, WeimaiHttpResponseHandler<FairyApiResult> rspH) {
        super(urlPath, needLogin, resultTypeRef, reqParams, rspH);
    }
}
