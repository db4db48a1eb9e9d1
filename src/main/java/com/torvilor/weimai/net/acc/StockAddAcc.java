/*
 * Describes the endpoint that reports cloud stock, using the same StatusQueryParams type as the
 * stock and groupon status queries. Sending is left to the inherited access().
 */
package com.torvilor.weimai.net.acc;

import com.fasterxml.jackson.core.type.TypeReference;
import com.torvilor.weimai.net.http.WeimaiHttpResponseHandler;
import com.torvilor.weimai.net.requestparams.StatusQueryParams;
import com.torvilor.weimai.net.result.FairyApiResult;

/**
 * 上报云库存
 */
public class StockAddAcc extends BaseHttpAccessor<StatusQueryParams, FairyApiResult> {
	private static final String urlPath = "https://api.shop.example/client/c/stock/addstock";
	private static final boolean needLogin = true;
	/**
	 * The anonymous subclass keeps FairyApiResult as the runtime type of the reply.
	 */
	private static final TypeReference<FairyApiResult> resultTypeRef = new TypeReference<FairyApiResult>() {};

	public StockAddAcc(StatusQueryParams reqParams, WeimaiHttpResponseHandler<FairyApiResult> responseHandler) {
		super(urlPath, needLogin, resultTypeRef, reqParams, responseHandler);
	}
}
