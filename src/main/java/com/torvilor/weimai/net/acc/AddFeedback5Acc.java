/*
 * Sends feedback parameters to the feedback endpoint. When no user is logged in, it first signs
 * the request with the app key. It then lets BaseHttpAccessor add any login data and post the
 * request.
 */
package com.torvilor.weimai.net.acc;

import com.fasterxml.jackson.core.type.TypeReference;
import com.torvilor.weimai.util.UserPrefs;
import com.torvilor.weimai.util.Constants;
import com.torvilor.weimai.net.http.WeimaiHttpResponseHandler;
import com.torvilor.weimai.net.requestparams.AddFeedBack5Params;
import com.torvilor.weimai.net.result.FairyApiResult;

public class AddFeedback5Acc extends BaseHttpAccessor<AddFeedBack5Params, FairyApiResult> {

	private static final boolean needLogin = false;
	
	private static final String urlPath = "http://core.mall-api.example/client/others/fankui";

	private static final TypeReference<FairyApiResult> resultTypeRef = new TypeReference<FairyApiResult>() {
	};

	public AddFeedback5Acc(AddFeedBack5Params reqParams,
			WeimaiHttpResponseHandler<FairyApiResult> responseHandler) {
		super(urlPath, needLogin, resultTypeRef, reqParams, responseHandler);
	}
	
    @Override
    public void access() {
        boolean isLogin = UserPrefs.isLoggedIn();
        // Source and sign type are set before genSign so that source is covered by the signature,
        // since genSign skips sign_type. All of this must happen before super.access(), which
        // builds the posted RequestParams from this same map.
        if (!isLogin) {
			reqParams.setSource(Constants.appId);
			reqParams.setSignType(Constants.signType);
			String sign = genSign(reqParams.getParamsMap(),
					"APP_KEY_PLACEHOLDER");
			reqParams.setSign(sign);
        }
        super.access();
    }

}
