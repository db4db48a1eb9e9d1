/*
 * Requests the wholesale product list, read as a ListDataResult of MarkectProductFeed. Besides the
 * inherited access(), it offers accessMd5(). That method stamps the source and sign type, signs
 * the params through setSign() and posts directly, without any login check.
 */
package com.torvilor.weimai.net.acc;

import com.fasterxml.jackson.core.type.TypeReference;
import com.loopj.android.http.RequestParams;
import com.torvilor.weimai.dto.v4.MarkectProductFeed;
import com.torvilor.weimai.util.Constants;
import com.torvilor.weimai.util.AsyncHttpHelper;
import com.torvilor.weimai.net.http.WeimaiHttpResponseHandler;
import com.torvilor.weimai.net.requestparams.MarkectProductListParams;
import com.torvilor.weimai.net.result.ListDataResult;

import org.apache.commons.lang3.StringUtils;

public class GetMarkectProductList extends BaseHttpAccessor<MarkectProductListParams, ListDataResult<MarkectProductFeed>>
{
    private final static boolean needLogin = true;
    private final static String urlPath = "http://api.shop.example/client/wholesale/list";
    private final static TypeReference<ListDataResult<MarkectProductFeed>> resultTypeRef = new TypeReference<ListDataResult<MarkectProductFeed>>() {};

    public GetMarkectProductList(MarkectProductListParams reqParams, WeimaiHttpResponseHandler<ListDataResult<MarkectProductFeed>> rspH) {
        super(urlPath, needLogin, resultTypeRef, reqParams, rspH);
    }

    public void accessMd5() {

        // Returns silently, with no handler callback, when the URL is empty or the params are
        // null.
        if(StringUtils.isEmpty(urlPath))
            return;
        if(reqParams==null)
            return;
        // Source and sign type must be set before setSign(), because the signature is computed
        // over the whole params map and would otherwise leave them out.
        reqParams.setSource(Constants.appId);
        reqParams.setSign_type(Constants.signType);
        this.setSign();
        //将reqParams转换为RequestParams
        RequestParams params = new RequestParams(reqParams.getParamsMap());
        // The type reference is handed to the handler before posting, so it is in place when the
        // response arrives.
        responseHandler.setResultTypeRef(resultTypeRef);
        AsyncHttpHelper.postAsync(urlPath, params, responseHandler);
    }

    /**
     * Protected so a subclass can replace the signing step that accessMd5() calls. The signature
     * is generated with a fixed key string and stored back on the params.
     */
    protected void setSign()
    {
        String sign = genSign(this.reqParams.getParamsMap(),"SIGN_KEY_PLACEHOLDER");
        this.reqParams.setSign(sign);
    }
}
