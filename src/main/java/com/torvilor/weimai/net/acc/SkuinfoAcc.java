/*
 * Describes the buyer SKU-info endpoint for BaseHttpAccessor. It passes a fixed URL, a login flag
 * and a result type, and the inherited access() sends SkuInfoParams.
 */
package com.torvilor.weimai.net.acc;

import com.fasterxml.jackson.core.type.TypeReference;
import com.torvilor.weimai.dto.v4.SkuInfo;
import com.torvilor.weimai.net.http.WeimaiHttpResponseHandler;
import com.torvilor.weimai.net.requestparams.SkuInfoParams;
import com.torvilor.weimai.net.result.CommonApiResult;

public class SkuinfoAcc extends BaseHttpAccessor<SkuInfoParams, CommonApiResult<SkuInfo>> {

	private static final String urlPath = "https://api.shop.example/client/buyer/skuinfo";

	private static final boolean needLogin = true;

	/**
	 * The anonymous subclass keeps CommonApiResult<SkuInfo> at runtime for reading the reply.
	 */
	private static final TypeReference<CommonApiResult<SkuInfo>> resultTypeRef = new TypeReference<CommonApiResult<SkuInfo>>() {};

	public SkuinfoAcc(SkuInfoParams reqParams, WeimaiHttpResponseHandler<CommonApiResult<SkuInfo>> responseHandler) {
		super(urlPath, needLogin, resultTypeRef, reqParams, responseHandler);
	}
}
