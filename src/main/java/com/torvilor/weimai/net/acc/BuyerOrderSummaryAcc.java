/*
 * Requests the buyer's order summary with plain FairyParams and parses the reply as a
 * CommonApiResult of OrderSummary.
 */
package com.torvilor.weimai.net.acc;

import com.fasterxml.jackson.core.type.TypeReference;
import com.torvilor.weimai.dto.v4.OrderSummary;
import com.torvilor.weimai.net.http.WeimaiHttpResponseHandler;
import com.torvilor.weimai.net.requestparams.FairyParams;
import com.torvilor.weimai.net.result.CommonApiResult;

public class BuyerOrderSummaryAcc extends

BaseHttpAccessor<FairyParams, CommonApiResult<OrderSummary>> {

	/**
	 * Needs a logged-in user; without one the handler sees only onFinish() and no request is sent.
	 */
	private static final boolean needLogin = true;
	private static final String urlPath = "http://core.mall-api.example/client/buyer/order/summary";
	private static final TypeReference<CommonApiResult<OrderSummary>> resultTypeRef = new TypeReference<CommonApiResult<OrderSummary>>() {
	};

	public BuyerOrderSummaryAcc(FairyParams reqParams,
			WeimaiHttpResponseHandler<CommonApiResult<OrderSummary>> responseHandler) {
		super(urlPath, needLogin, resultTypeRef, reqParams, responseHandler);
	}

}
