/*
 * Fetches the seller's orders page by page and attaches a seller remark to a single order, posting
 * each request through HttpUtil.postMall. Replies are judged by ShopService.isSuccess. Every
 * failure path goes through ShopService.sendError, so errors arrive at onMessageError with the
 * server errorCode in arg2.
 */
package com.torvilor.weimai.service;

import android.os.Message;
import android.util.Log;

import com.torvilor.weimai.app.MessageHandler;
import com.torvilor.weimai.dto.OrderDTO;
import com.torvilor.weimai.dto.PageDTO;
import com.torvilor.weimai.net.handler.JsonResponseHandler;
import com.torvilor.weimai.net.params.RequestParams2;
import com.torvilor.weimai.util.HttpUtil;
import com.torvilor.weimai.util.JsonMapper;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 卖家订单
 */
public class OrderService {
    private static final String TAG = OrderService.class.getName();
    private static JsonMapper jsonHelper = new JsonMapper();

    /**
     * status: 0 已关闭，1 待付款，2 已付款（待发货），3 已发货
     */
    public static void getOrders(final MessageHandler handler, String id, String token, int status, int pageNo) {
        RequestParams2 params = new RequestParams2();
        params.put("id", id);
        params.put("token", token);
        // status is sent as a plain number and not checked here, so any value the caller passes
        // reaches the server.
        params.put("status", String.valueOf(status));
        params.put("pageno", String.valueOf(pageNo));
        HttpUtil.postMall("/client/order/list", params, new JsonResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Log.d(TAG, "-----getOrders onFailure:" + errorResponse);
                ShopService.sendError(handler, errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.d(TAG, "-----getOrders onSuccess:" + response);
                JSONObject data = response.optJSONObject("data");
                PageDTO<OrderDTO> page = null;
                if (ShopService.isSuccess(response) && data != null) {
                    // The page is mapped with OrderDTO as its element type. A missing data object,
                    // a failed mapping or a null result list all become an error carrying the full
                    // response.
                    page = jsonHelper.fromJsonType(data.toString(), jsonHelper.parametricType(PageDTO.class, OrderDTO.class));
                }
                if (page == null || page.getResult() == null) {
                    ShopService.sendError(handler, response);
                    return;
                }
                // On success message.obj holds the PageDTO<OrderDTO>, which the handler must cast
                // back.
                Message message = Message.obtain();
                message.obj = page;
                handler.onMessageReceived(message);
            }
        });
    }

    public static void remarkOrder(final MessageHandler handler, String id, String token, long orderId, String remark) {
        RequestParams2 params = new RequestParams2();
        params.put("id", id);
        params.put("token", token);
        params.put("orderid", String.valueOf(orderId));
        // The remark text is sent as given, including null or empty values.
        params.put("remark", remark);
        HttpUtil.postMall("/client/order/remark", params, new JsonResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Log.d(TAG, "-----remarkOrder onFailure:" + errorResponse);
                ShopService.sendError(handler, errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.d(TAG, "-----remarkOrder onSuccess:" + response);
                if (!ShopService.isSuccess(response)) {
                    ShopService.sendError(handler, response);
                    return;
                }
                // Success carries no data: an empty Message only tells the caller that the server
                // accepted the remark.
                handler.onMessageReceived(Message.obtain());
            }
        });
    }
}
