/*
 * Opens Alibaba Baichuan trade pages in H5 mode from an Activity: either the user's order list or
 * the detail page of an item. Both methods pass the same extra-parameter map holding an isv_code
 * entry. openOrders ignores the callback results. openItemDetail reports outcomes with toasts: a
 * cart add, a payment with the successful order ids, or an SDK error with its code and message.
 */
package com.torvilor.weimai.util;

import android.app.Activity;
import android.widget.Toast;

import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.android.trade.page.AlibcDetailPage;
import com.alibaba.baichuan.android.trade.page.AlibcMyOrdersPage;
import com.alibaba.baichuan.trade.biz.context.AlibcResultType;
import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;

import java.util.HashMap;
import java.util.Map;

public class AlibcTradeHelper {

	public static void openOrders(Activity activity)
	{
		Map<String, String> exParams = new HashMap<String, String>();
		exParams.put("isv_code", "YOUR_ISV_CODE");
		AlibcTrade.show(activity,
				new AlibcMyOrdersPage(0, false),
				new AlibcShowParams(OpenType.H5, false),
				null,
				exParams,
				new AlibcTradeCallback() {
			@Override
			public void onTradeSuccess(AlibcTradeResult tradeResult) {
			}

			@Override
			public void onFailure(int code, String msg) {
			}
		});
	}
	/**
	 * The activity is final because the callback below uses it to get the application context for
	 * its toasts.
	 */
	public static void openItemDetail(final Activity activity, String itemId)
	{
		Map<String, String> exParams = new HashMap<String, String>();
		exParams.put("isv_code", "YOUR_ISV_CODE");
		AlibcTrade.show(activity,
				new AlibcDetailPage(itemId),
				new AlibcShowParams(OpenType.H5, false),
				null,
				exParams,
				new AlibcTradeCallback() {
			@Override
			public void onTradeSuccess(AlibcTradeResult tradeResult) {
				// Only the cart and pay result types show a toast; any other result type does
				// nothing.
				if (tradeResult.resultType.equals(AlibcResultType.TYPECART))
					Toast.makeText(activity.getApplicationContext(), "加购成功", Toast.LENGTH_SHORT).show();
				else if (tradeResult.resultType.equals(AlibcResultType.TYPEPAY)) 
					Toast.makeText(activity.getApplicationContext(), "支付成功,成功订单号为" + tradeResult.payResult.paySuccessOrders, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFailure(int code, String msg) {
				// Every SDK failure is shown to the user along with its code and message.
				Toast.makeText(activity.getApplicationContext(), "电商SDK出错,错误码=" + code + " / 错误消息=" + msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
