package com.torvilor.weimai.net.acc;

import com.fasterxml.jackson.core.type.TypeReference;
import com.torvilor.weimai.net.http.WeimaiHttpResponseHandler;
import com.torvilor.weimai.net.requestparams.SupplyCommitParams;
import com.torvilor.weimai.net.result.FairyApiResult;

/**
 * 代发接口
 */
public class SupplyCommitAcc extends BaseHttpAccessor<SupplyCommitParams, FairyApiResult> {
	/**
	 * Submits a dropship request. It needs login, and the result is a plain FairyApiResult.
	 */
	private static final String urlPath = "https://api.shop.example/client/supply/commit";
	private static final boolean needLogin = true;
	private static final TypeReference<FairyApiResult> resultTypeRef = new TypeReference<FairyApiResult>() {};

	public SupplyCommitAcc(SupplyCommitParams reqParams, WeimaiHttpResponseHandler<FairyApiResult> responseHandler) {
		super(urlPath, needLogin, resultTypeRef, reqParams, responseHandler);
	}
}
