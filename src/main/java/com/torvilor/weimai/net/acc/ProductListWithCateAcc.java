/*
 * Loads the products in a group from the groupitems endpoint with login required. It sends
 * ProductListWithCateParams and decodes a CommonApiResult wrapping a ListDataDTO of
 * ProductInfoLittle through the inherited BaseHttpAccessor flow.
 */
package com.torvilor.weimai.net.acc;

import com.fasterxml.jackson.core.type.TypeReference;
import com.torvilor.weimai.dto.ListDataDTO;
import com.torvilor.weimai.dto.v4.ProductInfoLittle;
import com.torvilor.weimai.net.http.WeimaiHttpResponseHandler;
import com.torvilor.weimai.net.requestparams.ProductListWithCateParams;
import com.torvilor.weimai.net.result.CommonApiResult;

/**
*
* @description: 带有分类的商品列表访问器
*
*/
public class ProductListWithCateAcc extends BaseHttpAccessor<ProductListWithCateParams, CommonApiResult<ListDataDTO<ProductInfoLittle>>> {

    private static final boolean needLogin = true;

    private static final String urlPath = "https://core.shopapp.example/client/product/groupitems";

    /**
     * The handler must be typed for ProductInfoLittle; one built for the ProductInfoMiddle lists
     * will not compile here.
     */
    private static final TypeReference<CommonApiResult<ListDataDTO<ProductInfoLittle>>> resultTypeRef = new TypeReference<CommonApiResult<ListDataDTO<ProductInfoLittle>>>() {};

    public ProductListWithCateAcc(ProductListWithCateParams reqParams, WeimaiHttpResponseHandler<CommonApiResult<ListDataDTO<ProductInfoLittle>>> responseHandler) {
        super(urlPath, needLogin, resultTypeRef,reqParams, responseHandler);
    }

}
