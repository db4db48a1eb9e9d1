/*
 * Requests the single user who invited the current user: the constructor passes the inviter
 * endpoint, a login requirement and a Jackson type reference to BaseHttpAccessor, so the reply is
 * read as a CommonApiResult holding one Invitors.
 */
package com.torvilor.weimai.net.acc;

import com.fasterxml.jackson.core.type.TypeReference;
import com.torvilor.weimai.dto.v4.Invitors;
import com.torvilor.weimai.net.http.WeimaiHttpResponseHandler;
import com.torvilor.weimai.net.requestparams.FairyParams;
import com.torvilor.weimai.net.result.CommonApiResult;

/**
*
* @description: 邀请我的人 路由访问器
*
*/
public class InviteFormeAcc extends BaseHttpAccessor<FairyParams, CommonApiResult<Invitors>> {

    private static final boolean needLogin = true;

    private static final String urlPath = "https://core.shopapp.example/client/invitation/inviter";

    /**
     * The anonymous subclass keeps the generic type, so Jackson can rebuild the nested result.
     */
    private static final TypeReference<CommonApiResult<Invitors>> resultTypeRef = new TypeReference<CommonApiResult<Invitors>>(){};

    public InviteFormeAcc(FairyParams reqParams, WeimaiHttpResponseHandler<CommonApiResult<Invitors>> responseHandler) {
        super(urlPath, needLogin, resultTypeRef,reqParams, responseHandler);
    }

}
