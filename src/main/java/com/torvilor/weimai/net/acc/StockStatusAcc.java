/*
 * Queries stock status. For a user who is not logged in, access() first fills in the source, the
 * sign type and a sign computed over the params. It then defers to the inherited access() for
 * sending.
 */
package com.torvilor.weimai.net.acc;

import com.fasterxml.jackson.core.type.TypeReference;
import com.torvilor.weimai.dto.v4.StockStatus;
import com.torvilor.weimai.net.http.WeimaiHttpResponseHandler;
import com.torvilor.weimai.net.requestparams.StatusQueryParams;
import com.torvilor.weimai.net.result.CommonApiResult;
import com.torvilor.weimai.util.Constants;
import com.torvilor.weimai.util.UserPrefs;

/**
 * 查询库存接口
 */
public class StockStatusAcc extends BaseHttpAccessor<StatusQueryParams, CommonApiResult<StockStatus>> {
	private static final String urlPath = "https://api.shop.example/client/c/stock/status";
	private static final boolean needLogin = false;
	private static final TypeReference<CommonApiResult<StockStatus>> resultTypeRef = new TypeReference<CommonApiResult<StockStatus>>() {};

	public StockStatusAcc(StatusQueryParams reqParams, WeimaiHttpResponseHandler<CommonApiResult<StockStatus>> responseHandler) {
		super(urlPath, needLogin, resultTypeRef, reqParams, responseHandler);
	}

	@Override
	public void access() {
		// Logged-in users get no source, sign type or sign here, so only the anonymous path is
		// signed before sending.
		if (!UserPrefs.isLoggedIn()) {
			reqParams.setSource(Constants.appId);
			reqParams.setSignType(Constants.signType);

			// The sign is computed after source and sign type are set, so both are part of the map
			// it covers. Later changes to the params are not covered.
			String signValue = genSign(reqParams.getParamsMap(), "SIGN_SECRET_PLACEHOLDER");
			reqParams.setSign(signValue);
		}
		super.access();
	}
}
