/*
 * Requests more buyer comment orders from a listmore endpoint through a login-required call. It
 * takes generic FairyParams rather than a dedicated params type, and the response is read as a
 * CommonApiResult wrapping a list of OrderComment.
 */
package com.torvilor.weimai.net.acc;

import com.fasterxml.jackson.core.type.TypeReference;
import com.torvilor.weimai.dto.v4.OrderComment;
import com.torvilor.weimai.net.http.WeimaiHttpResponseHandler;
import com.torvilor.weimai.net.requestparams.FairyParams;
import com.torvilor.weimai.net.result.CommonApiResult;

import java.util.List;

public class ExtraCommentOrderListAcc extends
		BaseHttpAccessor<FairyParams, CommonApiResult<List<OrderComment>>>
{

	private final static boolean needLogin = true;
	private final static String urlPath = "http://api.shop.example/client/buyer/comment/listmore";
	/**
	 * The anonymous subclass captures the list element type so the response can be read into
	 * OrderComment objects.
	 */
	private final static TypeReference<CommonApiResult<List<OrderComment>>> resultTypeRef = new TypeReference<CommonApiResult<List<OrderComment>>>() {};

	public ExtraCommentOrderListAcc(FairyParams reqParams,
			WeimaiHttpResponseHandler<CommonApiResult<List<OrderComment>>> rspH)
	{
		// Passes everything to the base class unchanged.
		super(urlPath, needLogin, resultTypeRef, reqParams, rspH);
	}

}
