/*
 * Posts CateAddParams to the product setgroup endpoint and reads the reply as a FairyApiResult.
 */
package com.torvilor.weimai.net.acc;

import com.fasterxml.jackson.core.type.TypeReference;
import com.torvilor.weimai.net.http.WeimaiHttpResponseHandler;
import com.torvilor.weimai.net.requestparams.CateAddParams;
import com.torvilor.weimai.net.result.FairyApiResult;

public class CateGroupSetAcc extends
		BaseHttpAccessor<CateAddParams, FairyApiResult> {

	/**
	 * Login required; when logged in, the base adds id, uid and token before posting.
	 */
	private static final boolean needLogin = true;
	
	private static final String urlPath = "http://core.mall-api.example/client/product/setgroup";
	
	private static final TypeReference<FairyApiResult> resultTypeRef = new TypeReference<FairyApiResult>() {
	};

	public CateGroupSetAcc(CateAddParams reqParams,
			WeimaiHttpResponseHandler<FairyApiResult> responseHandler) {
		super(urlPath, needLogin, resultTypeRef, reqParams, responseHandler);
	}

}
