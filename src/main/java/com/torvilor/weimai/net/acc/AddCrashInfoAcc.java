/*
 * Posts crash-report parameters to the crash endpoint through BaseHttpAccessor and hands the
 * reply, parsed as a FairyApiResult, to the given handler.
 */
package com.torvilor.weimai.net.acc;

import com.fasterxml.jackson.core.type.TypeReference;
import com.torvilor.weimai.net.http.WeimaiHttpResponseHandler;
import com.torvilor.weimai.net.requestparams.AddCrashParams;
import com.torvilor.weimai.net.result.FairyApiResult;

public class AddCrashInfoAcc extends BaseHttpAccessor<AddCrashParams, FairyApiResult> {

	/**
	 * False, so access() still sends the request when nobody is logged in; it only skips adding
	 * the user id and token.
	 */
	private static final boolean needLogin = false;
	
	private static final String urlPath = "http://core.mall-api.example/client/others/crash";

	private static final TypeReference<FairyApiResult> resultTypeRef = new TypeReference<FairyApiResult>() {
	};

	public AddCrashInfoAcc(AddCrashParams reqParams,
			WeimaiHttpResponseHandler<FairyApiResult> responseHandler) {
		super(urlPath, needLogin, resultTypeRef, reqParams, responseHandler);
	}


}
