/*
 * Posts BuyerSkuParams to the buyer sku endpoint and parses the reply as a CommonApiResult of
 * BuyerSkus.
 */
package com.torvilor.weimai.net.acc;

import com.fasterxml.jackson.core.type.TypeReference;
import com.torvilor.weimai.dto.v4.BuyerSkus;
import com.torvilor.weimai.net.http.WeimaiHttpResponseHandler;
import com.torvilor.weimai.net.requestparams.BuyerSkuParams;
import com.torvilor.weimai.net.result.CommonApiResult;

public class BuyerSkusAcc extends

BaseHttpAccessor<BuyerSkuParams, CommonApiResult<BuyerSkus>> {

	/**
	 * Login required. The base fills in the user id, uid and token, or calls onFinish() without
	 * sending when logged out.
	 */
	private static final boolean needLogin = true;
	private static final String urlPath = "http://core.mall-api.example/client/buyer/sku";
	private static final TypeReference<CommonApiResult<BuyerSkus>> resultTypeRef = new TypeReference<CommonApiResult<BuyerSkus>>() {
	};

	public BuyerSkusAcc(BuyerSkuParams reqParams,
			WeimaiHttpResponseHandler<CommonApiResult<BuyerSkus>> responseHandler) {
		super(urlPath, needLogin, resultTypeRef, reqParams, responseHandler);
	}

}
