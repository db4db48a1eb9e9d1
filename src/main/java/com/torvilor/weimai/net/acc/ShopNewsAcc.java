/*
 * Describes the shop notice-list endpoint for BaseHttpAccessor. Its inherited access() posts
 * ShopNewsParams, and the reply is read into a nested generic list result.
 */
package com.torvilor.weimai.net.acc;

import com.fasterxml.jackson.core.type.TypeReference;
import com.torvilor.weimai.dto.v4.ListData;
import com.torvilor.weimai.dto.v4.ShopNewItem;
import com.torvilor.weimai.net.http.WeimaiHttpResponseHandler;
import com.torvilor.weimai.net.requestparams.ShopNewsParams;
import com.torvilor.weimai.net.result.CommonApiResult;

/**
 * 通知消息列表
 */
public class ShopNewsAcc extends BaseHttpAccessor<ShopNewsParams, CommonApiResult<ListData<ShopNewItem>>> {
	private static final String urlPath = "https://api.shop.example/client/shop/news";
	private static final boolean needLogin = true;
	/**
	 * The anonymous subclass keeps the full nested type, CommonApiResult<ListData<ShopNewItem>>,
	 * at runtime, which a plain class literal would lose to erasure.
	 */
	private static final TypeReference<CommonApiResult<ListData<ShopNewItem>>> resultTypeRef = new TypeReference<CommonApiResult<ListData<ShopNewItem>>>() {};

	public ShopNewsAcc(ShopNewsParams reqParams, WeimaiHttpResponseHandler<CommonApiResult<ListData<ShopNewItem>>> responseHandler) {
		super(urlPath, needLogin, resultTypeRef, reqParams, responseHandler);
	}
}
