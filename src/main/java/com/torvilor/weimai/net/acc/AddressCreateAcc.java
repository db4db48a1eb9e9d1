/*
 * Posts new-address parameters to the address-create endpoint and parses the reply as a
 * FairyApiResult for the handler.
 */
package com.torvilor.weimai.net.acc;

import com.fasterxml.jackson.core.type.TypeReference;
import com.torvilor.weimai.net.http.WeimaiHttpResponseHandler;
import com.torvilor.weimai.net.requestparams.AddressCreateParams;
import com.torvilor.weimai.net.result.FairyApiResult;

public class AddressCreateAcc extends
		BaseHttpAccessor<AddressCreateParams, FairyApiResult> {

	/**
	 * True: with no logged-in user, access() only calls the handler's onFinish() and sends
	 * nothing.
	 */
	private static final boolean needLogin = true;
	private static final String urlPath = "http://core.mall-api.example/client/address/create";
	private static final TypeReference<FairyApiResult> resultTypeRef = new TypeReference<FairyApiResult>() {
	};

	public AddressCreateAcc(AddressCreateParams reqParams,
			WeimaiHttpResponseHandler<FairyApiResult> responseHandler) {
		super(urlPath, needLogin, resultTypeRef, reqParams, responseHandler);
	}

}
