/*
 * Declares the classification list call. It is marked as needing login, and its response is read
 * as a CommonApiResult wrapping a list of ClassicItems.
 */
package com.torvilor.weimai.net.acc;

import com.fasterxml.jackson.core.type.TypeReference;
import com.torvilor.weimai.dto.v4.ClassicItems;
import com.torvilor.weimai.net.http.WeimaiHttpResponseHandler;
import com.torvilor.weimai.net.requestparams.FairyParams;
import com.torvilor.weimai.net.result.CommonApiResult;

import java.util.List;

public class ClassicListAcc extends BaseHttpAccessor<FairyParams, CommonApiResult<List<ClassicItems>>>
{
    private final static boolean needLogin = true;
    private final static String urlPath = "http://api.shop.example/client/classification/list";
    /**
     * The anonymous subclass keeps the full generic type at runtime, so Jackson can build the
     * nested list of ClassicItems instead of plain maps.
     */
    private final static TypeReference<CommonApiResult<List<ClassicItems>>> resultTypeRef = new TypeReference<CommonApiResult<List<ClassicItems>>>() {};
    public ClassicListAcc(FairyParams reqParams, WeimaiHttpResponseHandler<CommonApiResult<List<ClassicItems>>> rspH) {
        // All request handling is inherited. This class supplies only the URL, the login flag and
        // the result type.
        super(urlPath, needLogin, resultTypeRef, reqParams, rspH);
    }
}
