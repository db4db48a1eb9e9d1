/*
 * Searches products for anyone, logged in or not. For a guest it first adds the app source, the
 * sign type and a signature computed over the params map, then defers to the inherited access.
 * Signed requests and requests with a login therefore share one sending path.
 */
package com.torvilor.weimai.net.acc;

import com.fasterxml.jackson.core.type.TypeReference;
import com.torvilor.weimai.dto.v4.Product1688Info;
import com.torvilor.weimai.util.UserPrefs;
import com.torvilor.weimai.util.Constants;
import com.torvilor.weimai.net.http.WeimaiHttpResponseHandler;
import com.torvilor.weimai.net.requestparams.ProductSearchParams;
import com.torvilor.weimai.net.result.ListDataResult;

/**
*
* @description: 商品接口访问器
*
*/
public class Product1688QueryAcc extends BaseHttpAccessor<ProductSearchParams, ListDataResult<Product1688Info>> {

    private static final boolean needLogin = false;

    private static final String urlPath = "https://core.shopapp.example/client/buyer/products";

    private static final TypeReference<ListDataResult<Product1688Info>> resultTypeRef = new TypeReference<ListDataResult<Product1688Info>>(){};


    public Product1688QueryAcc(ProductSearchParams reqParams, WeimaiHttpResponseHandler<ListDataResult<Product1688Info>> responseHandler) {
        super(urlPath, needLogin, resultTypeRef,reqParams, responseHandler);
    }


    @Override
    public void access() {

        // 未登录用户以来源和签名方式访问
        if (!UserPrefs.isLoggedIn()) {
            // Source and sign type go in before genSign reads the map, so the signature covers
            // them.
            reqParams.setSource(Constants.appId);
            reqParams.setSignType(Constants.signType);

            String sign = BaseHttpAccessor.genSign(reqParams.getParamsMap(), "APP_SECRET_PLACEHOLDER");
            reqParams.setSign(sign);
        }
        // This runs in both cases; with a login present, the params go out without source, sign
        // type or signature.
        super.access();
    }
}
