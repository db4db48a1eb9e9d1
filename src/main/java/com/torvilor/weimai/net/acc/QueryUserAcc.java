/*
 * Fetches user info by posting the caller's params to a fixed URL. It overrides access() to copy
 * the stored user id and token into the params itself. The handler is given the result type before
 * the request goes out.
 */
package com.torvilor.weimai.net.acc;

import com.fasterxml.jackson.core.type.TypeReference;
import com.loopj.android.http.RequestParams;
import com.torvilor.weimai.dto.v4.SimpleUserInfo;
import com.torvilor.weimai.net.http.WeimaiHttpResponseHandler;
import com.torvilor.weimai.net.requestparams.QueryUserParams;
import com.torvilor.weimai.net.result.CommonApiResult;
import com.torvilor.weimai.util.AsyncHttpHelper;
import com.torvilor.weimai.util.UserPrefs;

import org.apache.commons.lang3.StringUtils;

/**
 * 拉取用户信息
 */
public class QueryUserAcc extends BaseHttpAccessor<QueryUserParams, CommonApiResult<SimpleUserInfo>> {
	private static final String urlPath = "https://api.shop.example/client/user/info";
	private static final boolean needLogin = true;
	private static final TypeReference<CommonApiResult<SimpleUserInfo>> resultTypeRef = new TypeReference<CommonApiResult<SimpleUserInfo>>() {};

	public QueryUserAcc(QueryUserParams reqParams, WeimaiHttpResponseHandler<CommonApiResult<SimpleUserInfo>> responseHandler) {
		super(urlPath, needLogin, resultTypeRef, reqParams, responseHandler);
	}
	
	@Override
	public void access() {
		// Returns without calling any handler callback, so a caller waiting on onFinish hears
		// nothing when params are null.
		if (StringUtils.isEmpty(urlPath) || reqParams == null) {
			return;
		}
		// 需要登陆，但未登陆
		if (isNeedLogin() && !UserPrefs.isLoggedIn()) {
			// onFinish is the only callback fired on this path, and no request is sent.
			responseHandler.onFinish();
			return;
		}
		// 如果需要登陆，设置用户ID和令牌
		if (isNeedLogin()) {
			// The id and token come from UserPrefs at call time, so values set on the params
			// beforehand are overwritten.
			String uid = UserPrefs.getUserId();
			reqParams.setId(uid);
			reqParams.setToken(UserPrefs.getUserToken());
		}
		RequestParams rp = new RequestParams(reqParams.getParamsMap());
		// This must come before postAsync so the handler already holds the type to read the reply
		// into, CommonApiResult<SimpleUserInfo>, before any reply can arrive.
		responseHandler.setResultTypeRef(resultTypeRef);
		AsyncHttpHelper.postAsync(urlPath, rp, responseHandler);
	}

}
