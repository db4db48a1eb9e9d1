/*
 * Loads a wholesale product detail without a login. Besides the inherited access, accessMd5 offers
 * a signed path. It tags the params with the app source id and sign type, computes a signature
 * over the params map and stores it back. It then posts the map asynchronously with the result
 * type set on the handler.
 */
package com.torvilor.weimai.net.acc;

import com.fasterxml.jackson.core.type.TypeReference;
import com.loopj.android.http.RequestParams;
import com.torvilor.weimai.dto.v4.ParentProduct;
import com.torvilor.weimai.util.AsyncHttpHelper;
import com.torvilor.weimai.util.Constants;
import com.torvilor.weimai.net.http.WeimaiHttpResponseHandler;
import com.torvilor.weimai.net.requestparams.ParentProductParams;
import com.torvilor.weimai.net.result.CommonApiResult;

import org.apache.commons.lang3.StringUtils;

/**
*
* @description: 批发商品 访问器
*
*/
public class ParentProductAcc extends BaseHttpAccessor<ParentProductParams, CommonApiResult<ParentProduct>> {

    private static final boolean needLogin = false;

    private static final String urlPath = "https://core.shopapp.example/client/buyer/product/detail";

    private static final TypeReference<CommonApiResult<ParentProduct>> resultTypeRef = new TypeReference<CommonApiResult<ParentProduct>>(){};


    public ParentProductAcc(ParentProductParams reqParams, WeimaiHttpResponseHandler<CommonApiResult<ParentProduct>> responseHandler) {
        super(urlPath, needLogin, resultTypeRef,reqParams, responseHandler);
    }

    public void accessMd5(){
        // Returns without calling the handler when the URL or params are missing.
        if(StringUtils.isEmpty( urlPath) || this.reqParams == null){
            return;
        }

        reqParams.setSource(Constants.appId);
        reqParams.setSignType(Constants.signType);
        // Signing runs after source and signType are set, so both are already in the map being
        // signed.
        this.setSign();

        RequestParams rp = new RequestParams(reqParams.getParamsMap());
        responseHandler.setResultTypeRef(this.resultTypeRef);
        AsyncHttpHelper.postAsync(urlPath,rp,responseHandler);
    }

    /**
     * This reads the params map as it stands, so call it only after every other field is filled,
     * or those fields fall outside the signature.
     */
    protected void setSign(){
        String sign = BaseHttpAccessor.genSign(reqParams.getParamsMap(), "APP_SECRET_PLACEHOLDER") ;
        reqParams.setSign(sign);
    }

}
