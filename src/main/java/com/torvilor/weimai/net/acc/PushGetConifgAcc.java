/*
 * Reads the current user's push settings from the push getconfig endpoint with login required. The
 * request uses plain FairyParams, and the reply is decoded as a CommonApiResult wrapping a
 * PushConfig.
 */
package com.torvilor.weimai.net.acc;

import com.fasterxml.jackson.core.type.TypeReference;
import com.torvilor.weimai.dto.v4.PushConfig;
import com.torvilor.weimai.net.http.WeimaiHttpResponseHandler;
import com.torvilor.weimai.net.requestparams.FairyParams;
import com.torvilor.weimai.net.result.CommonApiResult;

/**
*
* @description: 获取推送配置
*
*/
public class PushGetConifgAcc extends BaseHttpAccessor<FairyParams, CommonApiResult<PushConfig>> {

    private static final boolean needLogin = true;

    private static final String urlPath = "https://core.shopapp.example/client/push/getconfig";

    private static final TypeReference<CommonApiResult<PushConfig>> resultTypeRef = new TypeReference<CommonApiResult<PushConfig>>(){};


    /**
     * Only forwards the fixed route, login flag and type reference to the base constructor.
     */
    public PushGetConifgAcc(FairyParams reqParams, WeimaiHttpResponseHandler<CommonApiResult<PushConfig>> responseHandler) {
        super(urlPath, needLogin, resultTypeRef,reqParams, responseHandler);
    }

}
