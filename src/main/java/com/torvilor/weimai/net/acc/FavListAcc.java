/*
 * Lists the user's favorites through a login-required call. FavListParams supplies the query, and
 * the response is read as a CommonApiResult wrapping ListData of FavListItem.
 */
package com.torvilor.weimai.net.acc;

import com.fasterxml.jackson.core.type.TypeReference;
import com.torvilor.weimai.dto.v4.FavListItem;
import com.torvilor.weimai.dto.v4.ListData;
import com.torvilor.weimai.net.http.WeimaiHttpResponseHandler;
import com.torvilor.weimai.net.requestparams.FavListParams;
import com.torvilor.weimai.net.result.CommonApiResult;

public class FavListAcc extends BaseHttpAccessor<FavListParams, CommonApiResult<ListData<FavListItem>>>
{
    private final static boolean needLogin = true;
    private final static String urlPath = "http://api.shop.example/client/favorite/list";
    /**
     * The doubly nested generic type is captured here so Jackson can build the ListData and its
     * FavListItem entries.
     */
    private final static TypeReference<CommonApiResult<ListData<FavListItem>>> resultTypeRef = new TypeReference<CommonApiResult<ListData<FavListItem>>>() {};

    public FavListAcc(FavListParams reqParams, WeimaiHttpResponseHandler<CommonApiResult<ListData<FavListItem>>> rspH) {
        // All request handling is inherited from the base accessor.
        super(urlPath, needLogin, resultTypeRef, reqParams, rspH);
    }
}
