/*
 * Deletes a favorite through a login-required call. It uses the same params and result types as
 * FavAdd and differs only in the endpoint path.
 */
package com.torvilor.weimai.net.acc;

import com.fasterxml.jackson.core.type.TypeReference;
import com.torvilor.weimai.dto.v4.FavResult;
import com.torvilor.weimai.net.http.WeimaiHttpResponseHandler;
import com.torvilor.weimai.net.requestparams.FavAddParams;

public class FavDel extends
		BaseHttpAccessor<FavAddParams, FavResult> {

	private final static boolean needLogin = true;
	private final static String urlPath = "http://api.shop.example/client/favorite/delete";
	/**
	 * FavResult is read at the top level, unlike the list accessors that wrap their payload.
	 */
	private final static TypeReference<FavResult> resultTypeRef = new TypeReference<FavResult>() {};

	public FavDel(FavAddParams reqParams, WeimaiHttpResponseHandler<FavResult> rspH) {
		super(urlPath, needLogin, resultTypeRef, reqParams, rspH);
	}
}
