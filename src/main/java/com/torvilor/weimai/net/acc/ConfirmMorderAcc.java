/*
 * Sends a login-only POST to the buyer confirm-order endpoint: access() checks its preconditions,
 * writes the stored user id and token into the caller's parameters, converts them to form
 * parameters and posts them asynchronously, with the reply typed as a CommonApiResult of
 * ConfirmMorderInfo.
 */
package com.torvilor.weimai.net.acc;

import com.fasterxml.jackson.core.type.TypeReference;
import com.loopj.android.http.RequestParams;
import com.torvilor.weimai.dto.v4.ConfirmMorderInfo;
import com.torvilor.weimai.util.UserPrefs;
import com.torvilor.weimai.util.AsyncHttpHelper;
import com.torvilor.weimai.net.http.WeimaiHttpResponseHandler;
import com.torvilor.weimai.net.requestparams.ConfirmMorderParams;
import com.torvilor.weimai.net.result.CommonApiResult;

import org.apache.commons.lang3.StringUtils;

public class ConfirmMorderAcc extends BaseHttpAccessor<ConfirmMorderParams, CommonApiResult<ConfirmMorderInfo>>
{
    private final static boolean needLogin = true;
    private final static String urlPath = "https://api.shop.example/client/buyer/order/confirmorder";
    private final static TypeReference<CommonApiResult<ConfirmMorderInfo>> resultTypeRef = new TypeReference<CommonApiResult<ConfirmMorderInfo>>() {};

    public ConfirmMorderAcc(ConfirmMorderParams reqParams, WeimaiHttpResponseHandler<CommonApiResult<ConfirmMorderInfo>> rspH) {
        super(urlPath, needLogin, resultTypeRef, reqParams, rspH);
    }

    @Override
    public void access() {
        if(StringUtils.isEmpty(urlPath))
            return;
        // With no parameters nothing is sent and the handler gets no callback at all.
        if(reqParams==null)
            return;
        if(isNeedLogin()){
            if(!UserPrefs.isLoggedIn()){
                // When logged out, the handler still receives onFinish, but no request is made.
                responseHandler.onFinish();
                return ;
            }
        }
        if(isNeedLogin())
        {
            String uid = UserPrefs.getUserId();
            // The id and token are set on the caller's own params object before it is converted,
            // so that object keeps them afterwards.
            reqParams.setId(uid);
            reqParams.setToken(UserPrefs.getUserToken());
        }
        //将reqParams转换为RequestParams
        RequestParams params = new RequestParams(reqParams.getParamsMap());
        // The type reference is handed to the handler before posting, so it is in place before any
        // reply arrives.
        responseHandler.setResultTypeRef(resultTypeRef);
        AsyncHttpHelper.postAsync(urlPath, params, responseHandler);
    }
    
}
