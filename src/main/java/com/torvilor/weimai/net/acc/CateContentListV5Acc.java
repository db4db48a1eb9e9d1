/*
 * Fetches classification content by id without requiring login. Logged-out calls are signed with
 * the app key before the base class posts them, while logged-in calls carry id, uid and token
 * instead of a signature.
 */
package com.torvilor.weimai.net.acc;

import com.fasterxml.jackson.core.type.TypeReference;
import com.torvilor.weimai.dto.v4.CateContentListV5;
import com.torvilor.weimai.util.UserPrefs;
import com.torvilor.weimai.util.Constants;
import com.torvilor.weimai.net.http.WeimaiHttpResponseHandler;
import com.torvilor.weimai.net.requestparams.CateContentParams;
import com.torvilor.weimai.net.result.CommonApiResult;

public class CateContentListV5Acc extends
		BaseHttpAccessor<CateContentParams, CommonApiResult<CateContentListV5>> {

	private static final boolean needLogin = false;

	private static final String urlPath = "http://core.mall-api.example/client/classification/listSuggestById";

	private static final TypeReference<CommonApiResult<CateContentListV5>> resultTypeRef = new TypeReference<CommonApiResult<CateContentListV5>>() {
	};

	public CateContentListV5Acc(CateContentParams reqParams,
			WeimaiHttpResponseHandler<CommonApiResult<CateContentListV5>> responseHandler) {
		super(urlPath, needLogin, resultTypeRef, reqParams, responseHandler);
	}

	@Override
	public void access() {
		boolean isLogin = UserPrefs.isLoggedIn();
		// Only logged-out requests are signed; a logged-in request goes straight to
		// super.access(), which adds id, uid and token but no sign.
		if (!isLogin) {
			reqParams.setSource(Constants.appId);
			reqParams.setSignType(Constants.signType);
			// Source and sign type are set first so genSign sees them, and genSign skips
			// sign_type. The result must be stored before super.access() copies the map into the
			// posted params.
			String sign = genSign(reqParams.getParamsMap(),
					"APP_KEY_PLACEHOLDER");
			reqParams.setSign(sign);
		}
		super.access();
	}

}
