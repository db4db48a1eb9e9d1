/*
 * Lists product groups for the signed-in user from the group list endpoint. It sends
 * ProductSearchParams and decodes a CommonApiResult that wraps a ListDataDTO of ProductCateInfo;
 * the constructor only passes these fixed values to BaseHttpAccessor.
 */
package com.torvilor.weimai.net.acc;

import com.fasterxml.jackson.core.type.TypeReference;
import com.torvilor.weimai.dto.ListDataDTO;
import com.torvilor.weimai.dto.v4.ProductCateInfo;
import com.torvilor.weimai.net.http.WeimaiHttpResponseHandler;
import com.torvilor.weimai.net.requestparams.ProductSearchParams;
import com.torvilor.weimai.net.result.CommonApiResult;

/**
*
* @description: 分类列表访问器
*
*/
public class ProductCateListAcc extends BaseHttpAccessor<ProductSearchParams, CommonApiResult<ListDataDTO<ProductCateInfo>>> {

    private static final boolean needLogin = true;

    private static final String urlPath = "https://core.shopapp.example/client/product/group/list";

    private static final TypeReference<CommonApiResult<ListDataDTO<ProductCateInfo>>> resultTypeRef = new TypeReference<CommonApiResult<ListDataDTO<ProductCateInfo>>>(){};

    /**
     * Shares ProductSearchParams with the search and 1688 query accessors, so one filled params
     * object can be sent to any of them.
     */
    public ProductCateListAcc(ProductSearchParams reqParams, WeimaiHttpResponseHandler<CommonApiResult<ListDataDTO<ProductCateInfo>>> responseHandler) {
        super(urlPath, needLogin, resultTypeRef,reqParams, responseHandler);
    }

}
