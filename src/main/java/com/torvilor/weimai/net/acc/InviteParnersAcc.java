/*
 * Requests the users the current user has invited, using the invitee endpoint with login required.
 * It mirrors the inviter accessor but decodes a CommonApiResult wrapping a List of Invitors rather
 * than one object.
 */
package com.torvilor.weimai.net.acc;

import com.fasterxml.jackson.core.type.TypeReference;
import com.torvilor.weimai.dto.v4.Invitors;
import com.torvilor.weimai.net.http.WeimaiHttpResponseHandler;
import com.torvilor.weimai.net.requestparams.FairyParams;
import com.torvilor.weimai.net.result.CommonApiResult;

import java.util.List;

/**
*
* @description: 我邀请的人的路由访问
*
*/
public class InviteParnersAcc extends BaseHttpAccessor<FairyParams, CommonApiResult<List<Invitors>>> {

    private static final boolean needLogin = true;

    private static final String urlPath = "https://core.shopapp.example/client/invitation/invitee";

    /**
     * The List element type must survive erasure, which is why a TypeReference subclass is used
     * instead of a plain class.
     */
    private static final TypeReference<CommonApiResult<List<Invitors>>> resultTypeRef = new TypeReference<CommonApiResult<List<Invitors>>>(){};


    public InviteParnersAcc(FairyParams reqParams, WeimaiHttpResponseHandler<CommonApiResult<List<Invitors>>> responseHandler) {
        super(urlPath, needLogin, resultTypeRef,reqParams, responseHandler);
    }

}
