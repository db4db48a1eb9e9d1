/*
 * Posts the default-address request and has the handler parse the reply as a CommonApiResult
 * wrapping an Address.
 */
package com.torvilor.weimai.net.acc;

import com.fasterxml.jackson.core.type.TypeReference;
import com.torvilor.weimai.dto.v4.Address;
import com.torvilor.weimai.net.http.WeimaiHttpResponseHandler;
import com.torvilor.weimai.net.requestparams.AdrrDefaultParams;
import com.torvilor.weimai.net.result.CommonApiResult;

public class AddressDefaultAcc extends BaseHttpAccessor<AdrrDefaultParams, CommonApiResult<Address>> {
    private static final boolean needLogin = true;
    private static final String urlPath = "http://core.mall-api.example/client/address/default";
	/**
	 * The anonymous TypeReference subclass keeps the nested generic type CommonApiResult<Address>
	 * for Jackson, which a plain Class object cannot express.
	 */
	private static final TypeReference<CommonApiResult<Address>> resultTypeRef = new TypeReference<CommonApiResult<Address>>() {
	};
    public AddressDefaultAcc(AdrrDefaultParams reqParams,
    		WeimaiHttpResponseHandler<CommonApiResult<Address>> responseHandler) {
        super(urlPath, needLogin, resultTypeRef, reqParams, responseHandler);
    }

}
