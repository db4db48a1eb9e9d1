package com.torvilor.weimai.net.acc;

import com.fasterxml.jackson.core.type.TypeReference;
import com.torvilor.weimai.dto.v4.SystemMessage;
import com.torvilor.weimai.net.http.WeimaiHttpResponseHandler;
import com.torvilor.weimai.net.requestparams.SystemMessageListParams;
import com.torvilor.weimai.net.result.CommonApiResult;
import com.torvilor.weimai.net.result.ResultDataResult;

/**
 * 系统消息列表
 */
public class SystemMessageListAcc extends BaseHttpAccessor<SystemMessageListParams, CommonApiResult<ResultDataResult<SystemMessage>>> {
	/**
	 * The endpoint needs login. Messages arrive as
	 * CommonApiResult<ResultDataResult<SystemMessage>>, so the full nested type must stay in this
	 * TypeReference.
	 */
	private static final String urlPath = "https://api.shop.example/client/push/msglist";
	private static final boolean needLogin = true;
	private static final TypeReference<CommonApiResult<ResultDataResult<SystemMessage>>> resultTypeRef = new TypeReference<CommonApiResult<ResultDataResult<SystemMessage>>>() {};

	public SystemMessageListAcc(SystemMessageListParams reqParams, WeimaiHttpResponseHandler<CommonApiResult<ResultDataResult<SystemMessage>>> responseHandler) {
		super(urlPath, needLogin, resultTypeRef, reqParams, responseHandler);
	}
}
