/*
 * Pages through the user's products from the listnew endpoint with login required. It takes
 * ProductMiddleListParams and decodes a CommonApiResult around a ListDataDTO of ProductInfoMiddle,
 * with request building and sending left to BaseHttpAccessor.
 */
package com.torvilor.weimai.net.acc;

import com.fasterxml.jackson.core.type.TypeReference;
import com.torvilor.weimai.dto.ListDataDTO;
import com.torvilor.weimai.dto.v4.ProductInfoMiddle;
import com.torvilor.weimai.net.http.WeimaiHttpResponseHandler;
import com.torvilor.weimai.net.requestparams.ProductMiddleListParams;
import com.torvilor.weimai.net.result.CommonApiResult;

/**
*
* @description: 商品列表 字段是中等版  不带有分类信息
*
*/
public class ProductListMiddleAcc extends BaseHttpAccessor<ProductMiddleListParams, CommonApiResult<ListDataDTO<ProductInfoMiddle>>> {

    private static final boolean needLogin = true;

    private static final String urlPath = "https://core.shopapp.example/client/product/listnew";

    /**
     * This is the same result type as ProductSearchAcc, so a handler written for one route can
     * also decode the other.
     */
    private static final TypeReference<CommonApiResult<ListDataDTO<ProductInfoMiddle>>> resultTypeRef = new TypeReference<CommonApiResult<ListDataDTO<ProductInfoMiddle>>>() {};

    public ProductListMiddleAcc(ProductMiddleListParams reqParams, WeimaiHttpResponseHandler<CommonApiResult<ListDataDTO<ProductInfoMiddle>>> responseHandler) {
        super(urlPath, needLogin, resultTypeRef,reqParams, responseHandler);
    }

}
