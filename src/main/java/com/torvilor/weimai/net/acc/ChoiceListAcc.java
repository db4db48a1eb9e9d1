/*
 * Requests the choice item list and hands the response to the supplied handler as a
 * CommonApiResult wrapping a list of ChoiceItems. The endpoint is marked as not needing login. For
 * a guest, access() first stamps the app id, sign type and a signature onto the params, then
 * defers to the base accessor.
 */
package com.torvilor.weimai.net.acc;

import com.fasterxml.jackson.core.type.TypeReference;
import com.torvilor.weimai.dto.v4.ChoiceItems;
import com.torvilor.weimai.util.UserPrefs;
import com.torvilor.weimai.util.Constants;
import com.torvilor.weimai.net.http.WeimaiHttpResponseHandler;
import com.torvilor.weimai.net.requestparams.ChoiceListParams;
import com.torvilor.weimai.net.result.CommonApiResult;

import java.util.List;

public class ChoiceListAcc extends BaseHttpAccessor<ChoiceListParams, CommonApiResult<List<ChoiceItems>>>
{
    private final static boolean needLogin = false;
    private final static String urlPath = "http://api.shop.example/client/choice/list";
    private final static TypeReference<CommonApiResult<List<ChoiceItems>>> resultTypeRef = new TypeReference<CommonApiResult<List<ChoiceItems>>>() {};

    public ChoiceListAcc(ChoiceListParams reqParams, WeimaiHttpResponseHandler<CommonApiResult<List<ChoiceItems>>> rspH) {
        super(urlPath, needLogin, resultTypeRef, reqParams, rspH);
    }

    @Override
    public void access()
    {
        // Only guests are signed. The signature is computed over the params map after source and
        // sign type are set, so both values are included in it.
        if(!UserPrefs.isLoggedIn())
        {
            reqParams.setSource(Constants.appId);
            reqParams.setSignType(Constants.signType);
            String sign = genSign(this.reqParams.getParamsMap(),"SIGN_KEY_PLACEHOLDER");
            this.reqParams.setSign(sign);
        }

        super.access();
    }
}
