/*
 * Lists wholesale merchants, with the response read as a ListDataResult of MarkectShopFeed. The
 * endpoint is marked as not needing login, so guests are served by signing the params first and
 * then calling the base accessor's access().
 */
package com.torvilor.weimai.net.acc;

import com.fasterxml.jackson.core.type.TypeReference;
import com.torvilor.weimai.dto.v4.MarkectShopFeed;
import com.torvilor.weimai.util.UserPrefs;
import com.torvilor.weimai.util.Constants;
import com.torvilor.weimai.net.http.WeimaiHttpResponseHandler;
import com.torvilor.weimai.net.requestparams.MarkectShopListParams;
import com.torvilor.weimai.net.result.ListDataResult;

public class GetMarkectShopList extends BaseHttpAccessor<MarkectShopListParams, ListDataResult<MarkectShopFeed>>
{
    private final static boolean needLogin = false;
    private final static String urlPath = "http://api.shop.example/client/wholesale/merchants";
    private final static TypeReference<ListDataResult<MarkectShopFeed>> resultTypeRef = new TypeReference<ListDataResult<MarkectShopFeed>>() {};

    public GetMarkectShopList(MarkectShopListParams reqParams, WeimaiHttpResponseHandler<ListDataResult<MarkectShopFeed>> rspH) {
        super(urlPath, needLogin, resultTypeRef, reqParams, rspH);
    }
    
    @Override
    public void access()
    {
        // A logged-in user skips signing. A guest gets source, sign type and then a signature
        // computed over the params that now include them.
        if(!UserPrefs.isLoggedIn())
        {
            reqParams.setSource(Constants.appId);
            reqParams.setSignType(Constants.signType);
            String sign = genSign(this.reqParams.getParamsMap(),"SIGN_KEY_PLACEHOLDER");
            this.reqParams.setSign(sign);
        }

        // Called in both cases, so the base flow always runs after the optional signing.
        super.access();
    }
    
}
