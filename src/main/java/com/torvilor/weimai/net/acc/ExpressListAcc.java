/*
 * Fetches a list of strings from the buyer express list endpoint through a login-required call.
 * The response is read as a CommonApiResult wrapping List of String.
 */
package com.torvilor.weimai.net.acc;

import com.fasterxml.jackson.core.type.TypeReference;
import com.torvilor.weimai.net.http.WeimaiHttpResponseHandler;
import com.torvilor.weimai.net.requestparams.ExpressListParams;
import com.torvilor.weimai.net.result.CommonApiResult;

import java.util.List;

public class ExpressListAcc extends BaseHttpAccessor<ExpressListParams, CommonApiResult<List<String>> >
{
    private final static boolean needLogin = true;
    private final static String urlPath = "http://api.shop.example/client/buyer/order/express/list";
    /**
     * The element type is String, so Jackson maps each JSON array entry straight to text without a
     * DTO.
     */
    private final static TypeReference<CommonApiResult<List<String>> > resultTypeRef = new TypeReference<CommonApiResult<List<String>> >() {};
    
    public ExpressListAcc(ExpressListParams reqParams, WeimaiHttpResponseHandler<CommonApiResult<List<String>> > rspH) {
        // The base accessor performs the request. This class only fixes its endpoint, login flag
        // and result type.
        super(urlPath, needLogin, resultTypeRef, reqParams, rspH);
    }
}
