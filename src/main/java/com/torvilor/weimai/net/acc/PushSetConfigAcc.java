/*
 * Describes the push-configuration upload endpoint as a fixed URL, a login flag and a result type,
 * all handed to BaseHttpAccessor, whose inherited access() sends the request.
 */
package com.torvilor.weimai.net.acc;

import com.fasterxml.jackson.core.type.TypeReference;
import com.torvilor.weimai.net.http.WeimaiHttpResponseHandler;
import com.torvilor.weimai.net.requestparams.PushSetConfigParams;
import com.torvilor.weimai.net.result.FairyApiResult;

/**
 * 推送配置上传
 */
public class PushSetConfigAcc extends BaseHttpAccessor<PushSetConfigParams, FairyApiResult> {
	private static final String urlPath = "https://api.shop.example/client/push/config";
	private static final boolean needLogin = true;
	/**
	 * The anonymous subclass keeps the generic type at runtime, so the reply can be read into
	 * FairyApiResult.
	 */
	private static final TypeReference<FairyApiResult> resultTypeRef = new TypeReference<FairyApiResult>() {};

	public PushSetConfigAcc(PushSetConfigParams reqParams, WeimaiHttpResponseHandler<FairyApiResult> responseHandler) {
		super(urlPath, needLogin, resultTypeRef, reqParams, responseHandler);
	}
}
