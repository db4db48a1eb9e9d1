/*
 * Takes several products off the shelf at once by sending ProductBatOfflineParams to the batch
 * unshelf endpoint, with login required and a plain FairyApiResult as the decoded reply.
 */
package com.torvilor.weimai.net.acc;

import com.fasterxml.jackson.core.type.TypeReference;
import com.torvilor.weimai.net.http.WeimaiHttpResponseHandler;
import com.torvilor.weimai.net.requestparams.ProductBatOfflineParams;
import com.torvilor.weimai.net.result.FairyApiResult;

/**
*
* @description: 批量下架
*
*/
public class ProductBatOfflineAcc extends BaseHttpAccessor<ProductBatOfflineParams, FairyApiResult> {

    private static final boolean needLogin = true;

    /**
     * Shares its params type with the batch delete and shelf accessors, so the route alone picks
     * the action.
     */
    private static final String urlPath = "https://core.shopapp.example/client/product/batch/unshelf";

    private static final TypeReference<FairyApiResult> resultTypeRef = new TypeReference<FairyApiResult>(){};


    public ProductBatOfflineAcc(ProductBatOfflineParams reqParams, WeimaiHttpResponseHandler<FairyApiResult> responseHandler) {
        super(urlPath, needLogin, resultTypeRef,reqParams, responseHandler);
    }
}
