/*
 * Posts CateCreateParams to the product group create endpoint and parses the reply as a
 * FairyApiResult.
 */
package com.torvilor.weimai.net.acc;

import com.fasterxml.jackson.core.type.TypeReference;
import com.torvilor.weimai.net.http.WeimaiHttpResponseHandler;
import com.torvilor.weimai.net.requestparams.CateCreateParams;
import com.torvilor.weimai.net.result.FairyApiResult;

public class CateCreateAcc extends

BaseHttpAccessor<CateCreateParams, FairyApiResult> {

	/**
	 * Login required. Without a session, access() calls only onFinish(); with one, the params gain
	 * id, uid and token.
	 */
	private static final boolean needLogin = true;
	private static final String urlPath = "http://core.mall-api.example/client/product/group/create";
	
	private static final TypeReference<FairyApiResult> resultTypeRef = new TypeReference<FairyApiResult>() {
	};

	public CateCreateAcc(CateCreateParams reqParams, WeimaiHttpResponseHandler<FairyApiResult> responseHandler) {
		super(urlPath, needLogin, resultTypeRef, reqParams, responseHandler);
	}
	
	

}
