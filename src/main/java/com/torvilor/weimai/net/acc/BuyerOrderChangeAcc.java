/*
 * Posts an order-change request for the buyer and parses the reply as a FairyApiResult.
 */
package com.torvilor.weimai.net.acc;

import com.fasterxml.jackson.core.type.TypeReference;
import com.torvilor.weimai.net.http.WeimaiHttpResponseHandler;
import com.torvilor.weimai.net.requestparams.BuyerOrderChangeParams;
import com.torvilor.weimai.net.result.FairyApiResult;

public class BuyerOrderChangeAcc extends BaseHttpAccessor<BuyerOrderChangeParams, FairyApiResult> {

	/**
	 * Login required. When logged out, only onFinish() reaches the handler; when logged in, the
	 * base adds id, uid and token to the params.
	 */
	private static final boolean needLogin = true;
	private static final String urlPath = "http://core.mall-api.example/client/buyer/order/change";
	private static final TypeReference<FairyApiResult> resultTypeRef = new TypeReference<FairyApiResult>() {
	};

	public BuyerOrderChangeAcc(BuyerOrderChangeParams reqParams,
			WeimaiHttpResponseHandler<FairyApiResult> responseHandler) {
		super(urlPath, needLogin, resultTypeRef, reqParams, responseHandler);
	}

}
