/*
 * Fetches the comment list for a product through a login-required call. Filters come from
 * CommentListParams, and the response is read as a CommonApiResult wrapping a list of
 * CommentDetail.
 */
package com.torvilor.weimai.net.acc;

import com.fasterxml.jackson.core.type.TypeReference;
import com.torvilor.weimai.dto.v4.CommentDetail;
import com.torvilor.weimai.net.http.WeimaiHttpResponseHandler;
import com.torvilor.weimai.net.requestparams.CommentListParams;
import com.torvilor.weimai.net.result.CommonApiResult;

import java.util.List;

public class CommentListAcc extends BaseHttpAccessor<CommentListParams, CommonApiResult<List<CommentDetail>>>
{
    private final static boolean needLogin = true;
    private final static String urlPath = "http://api.shop.example/client/product/comment/list";
    /**
     * Kept static and final so a single type token serves every instance of this accessor.
     */
    private final static TypeReference<CommonApiResult<List<CommentDetail>>> resultTypeRef = new TypeReference<CommonApiResult<List<CommentDetail>>>() {};
    public CommentListAcc(CommentListParams reqParams, WeimaiHttpResponseHandler<CommonApiResult<List<CommentDetail>>> rspH)
    {
        // The base class receives everything needed to send the request. This class has no logic
        // of its own.
        super(urlPath, needLogin, resultTypeRef, reqParams, rspH);
    }
}
