/*
 * Sends a new buyer comment built from AddCommentParams to a login-required endpoint. The reply is
 * read as a bare FairyApiResult with no typed payload, and all request handling is left to the
 * base accessor.
 */
package com.torvilor.weimai.net.acc;

import com.fasterxml.jackson.core.type.TypeReference;
import com.torvilor.weimai.net.http.WeimaiHttpResponseHandler;
import com.torvilor.weimai.net.requestparams.AddCommentParams;
import com.torvilor.weimai.net.result.FairyApiResult;

public class CommentAddAcc extends BaseHttpAccessor<AddCommentParams, FairyApiResult>
{
    private final static boolean needLogin = true;
    private final static String urlPath = "http://api.shop.example/client/buyer/comment/add";
    private final static TypeReference<FairyApiResult> resultTypeRef = new TypeReference<FairyApiResult>() {};

    public CommentAddAcc(AddCommentParams reqParams, WeimaiHttpResponseHandler<FairyApiResult> rspH) {
        super(urlPath, needLogin, resultTypeRef, reqParams, rspH);
    }
}
