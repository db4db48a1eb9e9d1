/*
 * Runs a product search for the signed-in user against the search endpoint. It posts
 * ProductSearchParams and decodes a CommonApiResult wrapping a ListDataDTO of ProductInfoMiddle
 * through the inherited BaseHttpAccessor flow.
 */
package com.torvilor.weimai.net.acc;

import com.fasterxml.jackson.core.type.TypeReference;
import com.torvilor.weimai.dto.ListDataDTO;
import com.torvilor.weimai.dto.v4.ProductInfoMiddle;
import com.torvilor.weimai.net.http.WeimaiHttpResponseHandler;
import com.torvilor.weimai.net.requestparams.ProductSearchParams;
import com.torvilor.weimai.net.result.CommonApiResult;

/**
*
* @description: 批发商品 搜索
*
*/
public class ProductSearchAcc extends BaseHttpAccessor<ProductSearchParams, CommonApiResult<ListDataDTO<ProductInfoMiddle>>> {

    /**
     * Unlike Product1688QueryAcc, which takes the same params type, this route requires login and
     * adds no guest signature.
     */
    private static final boolean needLogin = true;

    private static final String urlPath = "https://core.shopapp.example/client/product/search";

    private static final TypeReference<CommonApiResult<ListDataDTO<ProductInfoMiddle>>> resultTypeRef = new TypeReference<CommonApiResult<ListDataDTO<ProductInfoMiddle>>>(){};

    public ProductSearchAcc(ProductSearchParams reqParams, WeimaiHttpResponseHandler<CommonApiResult<ListDataDTO<ProductInfoMiddle>>> responseHandler) {
        super(urlPath, needLogin, resultTypeRef,reqParams, responseHandler);
    }

}
