/*
 * Fetches the you-may-like product list. Before the inherited access() sends the request, an
 * anonymous user's params get the source, the sign type and a sign over the params map. Logged-in
 * users' params are passed on unchanged.
 */
package com.torvilor.weimai.net.acc;

import com.fasterxml.jackson.core.type.TypeReference;
import com.torvilor.weimai.dto.v4.MarkectProductFeed;
import com.torvilor.weimai.net.http.WeimaiHttpResponseHandler;
import com.torvilor.weimai.net.requestparams.UMayLikeParams;
import com.torvilor.weimai.net.result.CommonApiResult;
import com.torvilor.weimai.util.Constants;
import com.torvilor.weimai.util.UserPrefs;

import java.util.List;

/**
 * 猜你喜欢商品列表
 */
public class UMayLikeAcc extends BaseHttpAccessor<UMayLikeParams, CommonApiResult<List<MarkectProductFeed>>> {
	private static final String urlPath = "https://api.shop.example/client/buyer/product/youmaylike";
	private static final boolean needLogin = false;
	/**
	 * The anonymous subclass keeps CommonApiResult<List<MarkectProductFeed>> at runtime, so each
	 * list entry can be read as a MarkectProductFeed.
	 */
	private static final TypeReference<CommonApiResult<List<MarkectProductFeed>>> resultTypeRef = new TypeReference<CommonApiResult<List<MarkectProductFeed>>>() {};

	public UMayLikeAcc(UMayLikeParams reqParams, WeimaiHttpResponseHandler<CommonApiResult<List<MarkectProductFeed>>> responseHandler) {
		super(urlPath, needLogin, resultTypeRef, reqParams, responseHandler);
	}

	@Override
	public void access() {
		// This is the only place these fields are set, and only for users who are not logged in.
		if (!UserPrefs.isLoggedIn()) {
			reqParams.setSource(Constants.appId);
			reqParams.setSignType(Constants.signType);

			// The sign is computed once source and sign type are in the map, so it covers both.
			// Fields changed after this point are not covered.
			String signValue = genSign(reqParams.getParamsMap(), "SIGN_SECRET_PLACEHOLDER");
			reqParams.setSign(signValue);
		}
		super.access();
	}
}
