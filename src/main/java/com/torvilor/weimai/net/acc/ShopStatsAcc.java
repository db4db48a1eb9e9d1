/*
 * Describes the shop statistics endpoint for BaseHttpAccessor, with a fixed URL, a login flag and
 * a result type. The request is sent by the inherited access() using ShopStatsParams.
 */
package com.torvilor.weimai.net.acc;

import com.fasterxml.jackson.core.type.TypeReference;
import com.torvilor.weimai.dto.v4.ShopStatsData;
import com.torvilor.weimai.net.http.WeimaiHttpResponseHandler;
import com.torvilor.weimai.net.requestparams.ShopStatsParams;
import com.torvilor.weimai.net.result.CommonApiResult;

/**
 * 店铺统计
 */
public class ShopStatsAcc extends BaseHttpAccessor<ShopStatsParams, CommonApiResult<ShopStatsData>> {

	private static final String urlPath = "https://api.shop.example/client/shop/stats";

	private static final boolean needLogin = true;

	/**
	 * The anonymous subclass keeps CommonApiResult<ShopStatsData> at runtime, which the reply
	 * parsing needs despite type erasure.
	 */
	private static final TypeReference<CommonApiResult<ShopStatsData>> resultTypeRef = new TypeReference<CommonApiResult<ShopStatsData>>() {};

	public ShopStatsAcc(ShopStatsParams reqParams,
	                    WeimaiHttpResponseHandler<CommonApiResult<ShopStatsData>> responseHandler) {
		super(urlPath, needLogin, resultTypeRef, reqParams, responseHandler);
	}
}
