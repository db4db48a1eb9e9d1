/*
 * Describes the shop home-page overview endpoint for BaseHttpAccessor. It takes the general
 * FairyParams rather than a request type of its own, and relies on the inherited access().
 */
package com.torvilor.weimai.net.acc;

import com.fasterxml.jackson.core.type.TypeReference;
import com.torvilor.weimai.dto.v4.ShopOverview;
import com.torvilor.weimai.net.http.WeimaiHttpResponseHandler;
import com.torvilor.weimai.net.requestparams.FairyParams;
import com.torvilor.weimai.net.result.CommonApiResult;

/**
 * 店铺首页
 */
public class ShopOverviewAcc extends BaseHttpAccessor<FairyParams, CommonApiResult<ShopOverview>> {
	private static final String urlPath = "https://api.shop.example/client/shop/overview";
	private static final boolean needLogin = true;
	/**
	 * The anonymous subclass keeps CommonApiResult<ShopOverview> at runtime, so the reply can be
	 * read into that exact type.
	 */
	private static final TypeReference<CommonApiResult<ShopOverview>> resultTypeRef = new TypeReference<CommonApiResult<ShopOverview>>() {};

	public ShopOverviewAcc(FairyParams reqParams, WeimaiHttpResponseHandler<CommonApiResult<ShopOverview>> responseHandler) {
		super(urlPath, needLogin, resultTypeRef, reqParams, responseHandler);
	}
}
