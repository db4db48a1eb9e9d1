/*
 * Fetches hot classification suggestions without requiring login. When no user is logged in, it
 * signs the params with the app key, then posts through BaseHttpAccessor, which parses a
 * CommonApiResult of CateHotSuggestData.
 */
package com.torvilor.weimai.net.acc;

import com.fasterxml.jackson.core.type.TypeReference;
import com.torvilor.weimai.dto.v4.CateHotSuggestData;
import com.torvilor.weimai.util.UserPrefs;
import com.torvilor.weimai.util.Constants;
import com.torvilor.weimai.net.http.WeimaiHttpResponseHandler;
import com.torvilor.weimai.net.requestparams.CateHotSuggestParams;
import com.torvilor.weimai.net.result.CommonApiResult;

public class CateHotSuggestAcc extends
		BaseHttpAccessor<CateHotSuggestParams, CommonApiResult<CateHotSuggestData>> {

	private static final boolean needLogin = false;
	
	private static final String urlPath = "http://core.mall-api.example/client/classification/hotsuggest";

	private static final TypeReference<CommonApiResult<CateHotSuggestData>> resultTypeRef = new TypeReference<CommonApiResult<CateHotSuggestData>>() {
	};

	public CateHotSuggestAcc(CateHotSuggestParams reqParams,
			WeimaiHttpResponseHandler<CommonApiResult<CateHotSuggestData>> responseHandler) {
		super(urlPath, needLogin, resultTypeRef, reqParams, responseHandler);
	}

	@Override
	public void access() {
		boolean isLogin = UserPrefs.isLoggedIn();
		// Logged-in requests skip signing and carry the id, uid and token that the base class
		// adds.
		if (!isLogin) {
			reqParams.setSource(Constants.appId);
			reqParams.setSignType(Constants.signType);
			// The signature covers source and every other param except sign_type. It has to be
			// stored before super.access() builds the RequestParams from the params map.
			String sign = genSign(reqParams.getParamsMap(),
					"APP_KEY_PLACEHOLDER");
			reqParams.setSign(sign);
		}
		super.access();
	}

}
