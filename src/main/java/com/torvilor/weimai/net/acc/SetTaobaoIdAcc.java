/*
 * Describes the endpoint that reports a Taobao id, as a fixed URL, a login flag and a result type
 * for BaseHttpAccessor, whose inherited access() does the sending.
 */
package com.torvilor.weimai.net.acc;

import com.fasterxml.jackson.core.type.TypeReference;
import com.torvilor.weimai.net.http.WeimaiHttpResponseHandler;
import com.torvilor.weimai.net.requestparams.SetTaobaoIdParams;
import com.torvilor.weimai.net.result.FairyApiResult;

/**
 * 上报淘宝ID
 */
public class SetTaobaoIdAcc extends BaseHttpAccessor<SetTaobaoIdParams, FairyApiResult> {
	private static final String urlPath = "https://api.shop.example/client/buyer/settaobaoid";
	private static final boolean needLogin = true;
	/**
	 * The anonymous subclass keeps the generic type at runtime for reading the reply into
	 * FairyApiResult.
	 */
	private static final TypeReference<FairyApiResult> resultTypeRef = new TypeReference<FairyApiResult>() {};

	public SetTaobaoIdAcc(SetTaobaoIdParams reqParams, WeimaiHttpResponseHandler<FairyApiResult> responseHandler) {
		super(urlPath, needLogin, resultTypeRef, reqParams, responseHandler);
	}
}
