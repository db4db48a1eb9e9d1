/*
 * Fetches the top-level classification list with plain FairyParams. Login is optional, and
 * logged-out calls are signed before BaseHttpAccessor posts them and parses a CommonApiResult of
 * CateTopListV5.
 */
package com.torvilor.weimai.net.acc;

import com.fasterxml.jackson.core.type.TypeReference;
import com.torvilor.weimai.dto.v4.CateTopListV5;
import com.torvilor.weimai.util.UserPrefs;
import com.torvilor.weimai.util.Constants;
import com.torvilor.weimai.net.http.WeimaiHttpResponseHandler;
import com.torvilor.weimai.net.requestparams.FairyParams;
import com.torvilor.weimai.net.result.CommonApiResult;

public class CateTopListV5Acc extends
		BaseHttpAccessor<FairyParams, CommonApiResult<CateTopListV5>> {
	
	private static final boolean needLogin = false;
	
	private static final String urlPath = "http://core.mall-api.example/client/classification/listsuggest";

	private static final TypeReference<CommonApiResult<CateTopListV5>> resultTypeRef = new TypeReference<CommonApiResult<CateTopListV5>>() {
	};

	public CateTopListV5Acc(FairyParams reqParams,
			WeimaiHttpResponseHandler<CommonApiResult<CateTopListV5>> responseHandler) {
		super(urlPath, needLogin, resultTypeRef, reqParams, responseHandler);
	}
	
	@Override
    public void access() {
        boolean isLogin = UserPrefs.isLoggedIn();
        // Without a login, the base class adds no id or token, so only this branch puts source,
        // sign_type and sign into the request.
        if (!isLogin) {
			reqParams.setSource(Constants.appId);
			reqParams.setSignType(Constants.signType);
			// genSign must run after source and sign type are set and before super.access(),
			// because the base copies the params map into the request at that point.
			String sign = genSign(reqParams.getParamsMap(),
					"APP_KEY_PLACEHOLDER");
			reqParams.setSign(sign);
        }
        super.access();
	}

}
