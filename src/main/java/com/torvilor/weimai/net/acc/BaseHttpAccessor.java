/*
 * Sends one API request as an asynchronous POST. The constructor stores the URL path, a params
 * object, a result type and a response handler. access() checks these, adds the logged-in user's
 * id, numeric uid and token to the params, then posts them, and the handler parses the reply into
 * ResultType. genSign is a separate static helper that signs a parameter map.
 */
package com.torvilor.weimai.net.acc;

import com.fasterxml.jackson.core.type.TypeReference;
import com.loopj.android.http.RequestParams;
import com.torvilor.weimai.util.UserPrefs;
import com.torvilor.weimai.util.AsyncHttpHelper;
import com.torvilor.weimai.net.http.WeimaiHttpResponseHandler;
import com.torvilor.weimai.net.requestparams.BaseRequestParams;
import com.torvilor.weimai.net.result.BaseApiResult;
import com.sina.weibo.sdk.utils.MD5;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

public class BaseHttpAccessor<ParamsType extends BaseRequestParams, ResultType extends BaseApiResult> {
	private String urlPath;
	private boolean needLogin;
	private boolean isSync; // 是否需要同步访问
	protected ParamsType reqParams;
	protected WeimaiHttpResponseHandler<ResultType> responseHandler;
	private TypeReference<ResultType> resultTypeRef;

	public BaseHttpAccessor(String urlPath, boolean needLogin,
			TypeReference<ResultType> resultTypeRef, ParamsType reqParams,
			WeimaiHttpResponseHandler<ResultType> responseHandler) {
		this.urlPath = urlPath;
		this.reqParams = reqParams;
		this.responseHandler = responseHandler;
		this.resultTypeRef = resultTypeRef;
		this.needLogin = needLogin;
	}

	/**
	 * Sorts the keys with a TreeMap, skips sign_type and joins the rest as key=value with '&'. It
	 * then appends appKey with no separator and returns the MD5 hex digest. For example, {b=2,
	 * a=1} with key K hashes "a=1&b=2K".
	 */
	public static String genSign(Map<String, String> params, String appKey) {
		Map<String, String> treeMap = new TreeMap<String, String>(params);
		StringBuilder unsignSb = new StringBuilder();
		Iterator iter = treeMap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry element = (Map.Entry) iter.next();
			String elKey = (String) element.getKey();
			if (elKey.equals("sign_type"))
				continue;
			if (unsignSb.length() != 0) {
				unsignSb.append("&");
			}
			Object elVal = element.getValue();
			unsignSb.append(String.format("%s=%s", elKey, elVal));

		}
		unsignSb.append(appKey);
		return MD5.hexdigest(unsignSb.toString());
	}

	public void access() {
		// 如果url为空或者参数为空
		if (StringUtils.isEmpty(urlPath) || reqParams == null) {
			return;
		}
		// 如果该请求需要授权，但用户没有登录
		if (isNeedLogin() && !UserPrefs.isLoggedIn()) {
			responseHandler.onFinish();
			return;
		}
		if (UserPrefs.isLoggedIn()) {
			String userId = UserPrefs.getUserId();
			reqParams.setId(userId);
			// A user id that is not numeric gives uid 0.
			reqParams.setUid(NumberUtils.toInt(userId, 0));
			reqParams.setToken(UserPrefs.getUserToken());
		}
		RequestParams params = new RequestParams(reqParams.getParamsMap());
		// The type reference is set before posting so the handler knows which type to parse the
		// reply into.
		responseHandler.setResultTypeRef(resultTypeRef);
		AsyncHttpHelper.postAsync(urlPath.replaceFirst("^http://", "https://"), params, responseHandler);
	}

	public boolean isNeedLogin() {
		return needLogin;
	}

	public boolean isSync() {
		return isSync;
	}

	public void setNeedLogin(boolean needLogin) {
		this.needLogin = needLogin;
	}

	public void setSync(boolean isSync) {
		this.isSync = isSync;
	}
}
