/*
 * Creates a buyer order and expects pay information back, overriding access to post directly. The
 * call first returns silently on a missing URL or params. It then stops with onFinish when a login
 * is needed but absent. Otherwise it stamps the stored user id and token onto the params, builds
 * loopj RequestParams from their map, sets the type reference on the handler and posts
 * asynchronously.
 */
package com.torvilor.weimai.net.acc;

import com.fasterxml.jackson.core.type.TypeReference;
import com.loopj.android.http.RequestParams;
import com.torvilor.weimai.dto.v4.OrderPayInfo;
import com.torvilor.weimai.util.AsyncHttpHelper;
import com.torvilor.weimai.util.UserPrefs;
import com.torvilor.weimai.net.http.WeimaiHttpResponseHandler;
import com.torvilor.weimai.net.requestparams.OrderCreateParams;
import com.torvilor.weimai.net.result.CommonApiResult;

import org.apache.commons.lang3.StringUtils;

/**
*
* @description: 订单生成接口访问
*
*/
public class OrderCreateAcc extends BaseHttpAccessor<OrderCreateParams, CommonApiResult<OrderPayInfo>> {

    private static final boolean needLogin = true;

    private static final String urlPath = "https://core.shopapp.example/client/buyer/order/create";

    private static final TypeReference<CommonApiResult<OrderPayInfo>> resultTypeRef = new TypeReference<CommonApiResult<OrderPayInfo>>() {
    };

    public OrderCreateAcc(OrderCreateParams reqParams, WeimaiHttpResponseHandler<CommonApiResult<OrderPayInfo>> responseHandler) {
        super(urlPath, needLogin, resultTypeRef, reqParams, responseHandler);
    }

    @Override
    public void access() {
        // This returns without any handler callback, so a caller waiting on onFinish hears nothing
        // in this case.
        if (StringUtils.isEmpty( urlPath) || this.reqParams == null) {
            return;
        }

        if (isNeedLogin() && !UserPrefs.isLoggedIn()) {
            responseHandler.onFinish();
            return;
        }

        // The credentials are written into the params object itself, so they end up in the map
        // read just below; setting them after that read would send them nowhere.
        if (isNeedLogin()) {
            String userId = UserPrefs.getUserId();
            reqParams.setId(userId);
            reqParams.setToken(UserPrefs.getUserToken());
        }
        RequestParams rp = new RequestParams(reqParams.getParamsMap());
        responseHandler.setResultTypeRef(this.resultTypeRef);
        AsyncHttpHelper.postAsync(urlPath, rp, responseHandler);
    }
}
