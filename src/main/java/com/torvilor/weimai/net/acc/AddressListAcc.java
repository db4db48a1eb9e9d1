/*
 * Fetches the user's address list with plain FairyParams and parses the reply as a CommonApiResult
 * of AddressList.
 */
package com.torvilor.weimai.net.acc;

import com.fasterxml.jackson.core.type.TypeReference;
import com.torvilor.weimai.dto.v4.AddressList;
import com.torvilor.weimai.net.http.WeimaiHttpResponseHandler;
import com.torvilor.weimai.net.requestparams.FairyParams;
import com.torvilor.weimai.net.result.CommonApiResult;

public class AddressListAcc extends

BaseHttpAccessor<FairyParams, CommonApiResult<AddressList>> {

	/**
	 * Login is required, so without a session the handler gets only onFinish() and no result.
	 */
	private static final boolean needLogin = true;
	private static final String urlPath = "http://core.mall-api.example/client/address/list";
	private static final TypeReference<CommonApiResult<AddressList>> resultTypeRef = new TypeReference<CommonApiResult<AddressList>>() {
	};

	public AddressListAcc(FairyParams reqParams,
			WeimaiHttpResponseHandler<CommonApiResult<AddressList>> responseHandler) {
		super(urlPath, needLogin, resultTypeRef, reqParams, responseHandler);
	}

}
