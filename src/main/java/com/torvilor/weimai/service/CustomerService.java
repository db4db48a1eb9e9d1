/*
 * Two calls to the mall API: a paged customer list, and a remark on a customer found by phone
 * number. Both build form params and POST them through HttpUtil.postMall. They then answer the
 * caller's MessageHandler: onMessageReceived on success, or ShopService.sendError with the raw
 * JSON on HTTP failure or when ShopService.isSuccess rejects the response. The handler is called
 * from inside the response callback, on whichever thread runs it.
 */
package com.torvilor.weimai.service;

import android.os.Message;
import android.util.Log;

import com.torvilor.weimai.app.MessageHandler;
import com.torvilor.weimai.dto.PageDTO;
import com.torvilor.weimai.model.Customer;
import com.torvilor.weimai.net.handler.JsonResponseHandler;
import com.torvilor.weimai.net.params.RequestParams2;
import com.torvilor.weimai.util.HttpUtil;
import com.torvilor.weimai.util.JsonMapper;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 店铺客户
 */
public class CustomerService {
    private static final String TAG = CustomerService.class.getName();
    /**
     * A single mapper is shared by all calls, because the class only has static methods.
     */
    private static JsonMapper jsonHelper = new JsonMapper();

    public static void getCustomers(final MessageHandler handler, String id, String token, int pageNo) {
        RequestParams2 params = new RequestParams2();
        params.put("id", id);
        params.put("token", token);
        // The page number is sent as text under pageno, e.g. pageNo 2 sends "2".
        params.put("pageno", String.valueOf(pageNo));
        HttpUtil.postMall("/client/customer/list", params, new JsonResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Log.d(TAG, "-----getCustomers onFailure:" + errorResponse);
                ShopService.sendError(handler, errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.d(TAG, "-----getCustomers onSuccess:" + response);
                JSONObject data = response.optJSONObject("data");
                // data is parsed into PageDTO<Customer> only when the response reports success and
                // contains a data object. A page without a result list also counts as failure, so
                // the handler never receives a page whose result is null.
                PageDTO<Customer> page = null;
                if (ShopService.isSuccess(response) && data != null) {
                    page = jsonHelper.fromJsonType(data.toString(), jsonHelper.parametricType(PageDTO.class, Customer.class));
                }
                if (page == null || page.getResult() == null) {
                    ShopService.sendError(handler, response);
                    return;
                }
                Message message = Message.obtain();
                message.obj = page;
                handler.onMessageReceived(message);
            }
        });
    }

    public static void remarkCustomer(final MessageHandler handler, String id, String token, String phone, String remark) {
        RequestParams2 params = new RequestParams2();
        params.put("id", id);
        params.put("token", token);
        params.put("mobilenum", phone);
        params.put("remark", remark);
        HttpUtil.postMall("/client/customer/remark", params, new JsonResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Log.d(TAG, "-----remarkCustomer onFailure:" + errorResponse);
                ShopService.sendError(handler, errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.d(TAG, "-----remarkCustomer onSuccess:" + response);
                if (!ShopService.isSuccess(response)) {
                    ShopService.sendError(handler, response);
                    return;
                }
                // Success carries an empty Message, so callers only learn that the remark was
                // saved.
                handler.onMessageReceived(Message.obtain());
            }
        });
    }
}
