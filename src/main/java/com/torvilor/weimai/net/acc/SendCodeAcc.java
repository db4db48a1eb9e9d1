/*
 * Requests a verification code by posting signed params. access() stamps the params with a time in
 * seconds, the app id and the sign type, signs them, and then posts them asynchronously. The id
 * and token step runs only when isNeedLogin() reports true.
 */
package com.torvilor.weimai.net.acc;

import com.fasterxml.jackson.core.type.TypeReference;
import com.loopj.android.http.RequestParams;
import com.torvilor.weimai.net.http.WeimaiHttpResponseHandler;
import com.torvilor.weimai.net.requestparams.SendCodeParams;
import com.torvilor.weimai.net.result.WeimaiApiResult;
import com.torvilor.weimai.util.AsyncHttpHelper;
import com.torvilor.weimai.util.Constants;
import com.torvilor.weimai.util.UserPrefs;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

public class SendCodeAcc extends BaseHttpAccessor<SendCodeParams, WeimaiApiResult> {
	private static final String urlPath = "https://api.shop.example/client/sso/sendcodenew";
	private static final boolean needLogin = false;
	private static final TypeReference<WeimaiApiResult> resultTypeRef = new TypeReference<WeimaiApiResult>() {};

	public SendCodeAcc(SendCodeParams reqParams, WeimaiHttpResponseHandler<WeimaiApiResult> responseHandler) {
		super(urlPath, needLogin, resultTypeRef, reqParams, responseHandler);
	}

	@Override
	public void access() {
		if (StringUtils.isEmpty(urlPath) || reqParams == null) {
			// Returns with no handler callback at all when params are null.
			return;
		}
		// 需要登陆，但未登陆
		if (isNeedLogin() && !UserPrefs.isLoggedIn()) {
			responseHandler.onFinish();
			return;
		}
		// 如果需要登陆，设置用户ID和令牌
		if (isNeedLogin()) {
			String uid = UserPrefs.getUserId();
			reqParams.setId(uid);
			// NumberUtils.toInt yields 0 for a null or non-numeric id: "123" becomes 123, and
			// "abc" becomes 0.
			reqParams.setUid(NumberUtils.toInt(uid, 0));
			reqParams.setToken(UserPrefs.getUserToken());
		}
		// Integer division keeps whole seconds only, so 12345678 ms becomes 12345.
		reqParams.setTime(System.currentTimeMillis() / 1000);
		reqParams.setSource(Constants.appId);
		reqParams.setSign_type(Constants.signType);
		// This runs after every other field is set because the sign is computed over the params
		// map as it stands at this point. Any field changed later is not covered by it.
		setSign();
		RequestParams rp = new RequestParams(reqParams.getParamsMap());
		responseHandler.setResultTypeRef(resultTypeRef);
		AsyncHttpHelper.postAsync(urlPath, rp, responseHandler);
	}

	/**
	 * Passes the current params map and a fixed key string to genSign and stores what it returns
	 * as the sign field.
	 */
	protected void setSign() {
		String signValue = BaseHttpAccessor.genSign(reqParams.getParamsMap(), "SIGN_SECRET_PLACEHOLDER");
		reqParams.setSign(signValue);
	}
}
