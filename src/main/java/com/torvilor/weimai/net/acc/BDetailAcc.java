/*
 * Posts BDetailParams to the product bdetail endpoint and lets the handler parse the reply into a
 * CommonApiResult of BdetailModel.
 */
package com.torvilor.weimai.net.acc;

import com.fasterxml.jackson.core.type.TypeReference;
import com.torvilor.weimai.dto.v4.BdetailModel;
import com.torvilor.weimai.net.http.WeimaiHttpResponseHandler;
import com.torvilor.weimai.net.requestparams.BDetailParams;
import com.torvilor.weimai.net.result.CommonApiResult;

public class BDetailAcc extends BaseHttpAccessor<BDetailParams, CommonApiResult<BdetailModel>> {

	/**
	 * Needs login. The base access() then fills in id, uid and token before posting; otherwise it
	 * stops after onFinish().
	 */
	private static final boolean needLogin = true;
	
	private static final String urlPath = "http://core.mall-api.example/client/product/bdetail";
	private static final TypeReference<CommonApiResult<BdetailModel>> resultTypeRef = new TypeReference<CommonApiResult<BdetailModel>>() {
	};

	public BDetailAcc(BDetailParams reqParams,
			WeimaiHttpResponseHandler<CommonApiResult<BdetailModel>> responseHandler) {
		super(urlPath, needLogin, resultTypeRef, reqParams, responseHandler);
	}

}
