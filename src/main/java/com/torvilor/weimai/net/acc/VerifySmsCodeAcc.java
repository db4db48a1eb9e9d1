/*
 * Describes the SMS-code verification endpoint for BaseHttpAccessor, with a fixed URL, a login
 * flag and a result type. The request is sent by the inherited access().
 */
package com.torvilor.weimai.net.acc;

import com.fasterxml.jackson.core.type.TypeReference;
import com.torvilor.weimai.net.http.WeimaiHttpResponseHandler;
import com.torvilor.weimai.net.requestparams.VerifySmsCodeParams;
import com.torvilor.weimai.net.result.WeimaiApiResult;

/**
 * 验证验证码
 */
public class VerifySmsCodeAcc extends BaseHttpAccessor<VerifySmsCodeParams, WeimaiApiResult> {
    private static final String urlPath = "https://api.shop.example/client/user/verifysmscode";
    private static final boolean needLogin = true;
    /**
     * The anonymous subclass keeps WeimaiApiResult as the runtime type the reply is read into.
     */
    private static final TypeReference<WeimaiApiResult> resultTypeRef = new TypeReference<WeimaiApiResult>() {};

    public VerifySmsCodeAcc(VerifySmsCodeParams reqParams, WeimaiHttpResponseHandler<WeimaiApiResult> responseHandler) {
        super(urlPath, needLogin, resultTypeRef, reqParams, responseHandler);
    }
}
