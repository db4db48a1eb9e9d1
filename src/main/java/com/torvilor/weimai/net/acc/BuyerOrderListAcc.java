/*
 * Requests a list of the buyer's orders and parses the reply as a CommonApiResult holding a
 * ListData of Order.
 */
package com.torvilor.weimai.net.acc;

import com.fasterxml.jackson.core.type.TypeReference;
import com.torvilor.weimai.dto.v4.ListData;
import com.torvilor.weimai.dto.v4.Order;
import com.torvilor.weimai.net.http.WeimaiHttpResponseHandler;
import com.torvilor.weimai.net.requestparams.BuyerOrderListParams;
import com.torvilor.weimai.net.result.CommonApiResult;

public class BuyerOrderListAcc extends BaseHttpAccessor<BuyerOrderListParams, CommonApiResult<ListData<Order>>> {

	private static final boolean needLogin = true;

	private static final String urlPath = "http://core.mall-api.example/client/buyer/order/list";
	/**
	 * The anonymous TypeReference keeps the two-level generic type, so Jackson can build the
	 * nested Order list items rather than untyped maps.
	 */
	private static final TypeReference<CommonApiResult<ListData<Order>>> resultTypeRef = new TypeReference<CommonApiResult<ListData<Order>>>() {
	};

	public BuyerOrderListAcc(BuyerOrderListParams reqParams,
			WeimaiHttpResponseHandler<CommonApiResult<ListData<Order>>> responseHandler) {
		super(urlPath, needLogin, resultTypeRef, reqParams, responseHandler);
	}

}
