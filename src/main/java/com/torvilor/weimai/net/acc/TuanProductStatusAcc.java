/*
 * Queries groupon product status. When nobody is logged in, access() adds the source, the sign
 * type and a sign computed over the params. It then hands off to the inherited access() to send
 * them.
 */
package com.torvilor.weimai.net.acc;

import com.fasterxml.jackson.core.type.TypeReference;
import com.torvilor.weimai.dto.v4.GrouponStatus;
import com.torvilor.weimai.net.http.WeimaiHttpResponseHandler;
import com.torvilor.weimai.net.requestparams.StatusQueryParams;
import com.torvilor.weimai.net.result.CommonApiResult;
import com.torvilor.weimai.util.Constants;
import com.torvilor.weimai.util.UserPrefs;

public class TuanProductStatusAcc extends BaseHttpAccessor<StatusQueryParams, CommonApiResult<GrouponStatus>> {
	private static final String urlPath = "https://api.shop.example/client/buyer/groupon/status";
	private static final boolean needLogin = false;
	private static final TypeReference<CommonApiResult<GrouponStatus>> resultTypeRef = new TypeReference<CommonApiResult<GrouponStatus>>() {};

	public TuanProductStatusAcc(StatusQueryParams reqParams, WeimaiHttpResponseHandler<CommonApiResult<GrouponStatus>> responseHandler) {
		super(urlPath, needLogin, resultTypeRef, reqParams, responseHandler);
	}

	@Override
	public void access() {
		// A logged-in user skips this block, so the params reach super.access() unsigned.
		if (!UserPrefs.isLoggedIn()) {
			reqParams.setSource(Constants.appId);
			reqParams.setSignType(Constants.signType);

			// The sign is computed only after source and sign type are set, so both fields fall
			// inside the signed map. Any change made after this line is not covered.
			String signValue = genSign(reqParams.getParamsMap(), "SIGN_SECRET_PLACEHOLDER");
			reqParams.setSign(signValue);
		}
		super.access();
	}
}
