/*
 * Loads the discount index through an endpoint marked as not needing login. The response is read
 * as a CommonApiResult wrapping ListData of DiscountItems. For guests, access() signs the params
 * with the app id and sign type before handing off to the base accessor.
 */
package com.torvilor.weimai.net.acc;

import com.fasterxml.jackson.core.type.TypeReference;
import com.torvilor.weimai.dto.v4.DiscountItems;
import com.torvilor.weimai.dto.v4.ListData;
import com.torvilor.weimai.util.UserPrefs;
import com.torvilor.weimai.util.Constants;
import com.torvilor.weimai.net.http.WeimaiHttpResponseHandler;
import com.torvilor.weimai.net.requestparams.FairyParams;
import com.torvilor.weimai.net.result.CommonApiResult;

public class DiscountListAcc extends BaseHttpAccessor<FairyParams, CommonApiResult<ListData<DiscountItems>>>
{
    private final static boolean needLogin = false;
    private final static String urlPath = "http://api.shop.example/client/discount/index";
    private final static TypeReference<CommonApiResult<ListData<DiscountItems>>> resultTypeRef = new TypeReference<CommonApiResult<ListData<DiscountItems>>>() {};

    public DiscountListAcc(FairyParams reqParams, WeimaiHttpResponseHandler<CommonApiResult<ListData<DiscountItems>>> rspH) {
        super(urlPath, needLogin, resultTypeRef, reqParams, rspH);
    }
    
    @Override
    public void access()
    {
        // Signing happens only when no user is logged in. Source and sign type are set first
        // because the signature covers the whole params map.
        if(!UserPrefs.isLoggedIn())
        {
            reqParams.setSource(Constants.appId);
            reqParams.setSignType(Constants.signType);
            String sign = genSign(this.reqParams.getParamsMap(),"SIGN_KEY_PLACEHOLDER");
            this.reqParams.setSign(sign);
        }

        // Runs in both cases. A logged-in user goes straight to the base accessor with the params
        // unchanged.
        super.access();
    }
    
}
