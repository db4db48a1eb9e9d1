/*
 * Describes the endpoint that lists wholesale products for BaseHttpAccessor. Unlike most accessors
 * here, its reply type is ListDataResult directly rather than a CommonApiResult wrapper. Sending
 * is left to the inherited access().
 */
package com.torvilor.weimai.net.acc;

import com.fasterxml.jackson.core.type.TypeReference;
import com.torvilor.weimai.dto.v4.MarkectProductFeed;
import com.torvilor.weimai.net.http.WeimaiHttpResponseHandler;
import com.torvilor.weimai.net.requestparams.WholesaleProductsParams;
import com.torvilor.weimai.net.result.ListDataResult;

/**
 * 获取代销商品列表
 */
public class WholesaleProductsAcc extends BaseHttpAccessor<WholesaleProductsParams, ListDataResult<MarkectProductFeed>> {
	private static final String urlPath = "https://api.shop.example/client/wholesale/products";
	private static final boolean needLogin = true;
	/**
	 * The anonymous subclass keeps ListDataResult<MarkectProductFeed> at runtime, so each entry
	 * can be read as a MarkectProductFeed.
	 */
	private static final TypeReference<ListDataResult<MarkectProductFeed>> resultTypeRef = new TypeReference<ListDataResult<MarkectProductFeed>>() {};

	public WholesaleProductsAcc(WholesaleProductsParams reqParams, WeimaiHttpResponseHandler<ListDataResult<MarkectProductFeed>> responseHandler) {
		super(urlPath, needLogin, resultTypeRef, reqParams, responseHandler);
	}
}
