/*
 * Loads and saves the shop profile and reads or writes the shop's service terms, posting each
 * request through HttpUtil.postMall. Shop requests go through postForShop, which maps the reply
 * data to a ShopDTO, while the two terms calls have their own callbacks. The package-private
 * sendError and isSuccess are also used by ItemService and OrderService, so changing them changes
 * error handling there too. Errors reach onMessageError with only the server errorCode in arg2.
 */
package com.torvilor.weimai.service;

import android.os.Message;
import android.util.Log;

import com.torvilor.weimai.app.MessageHandler;
import com.torvilor.weimai.dto.ShopDTO;
import com.torvilor.weimai.dto.ThirdPartDTO;
import com.torvilor.weimai.net.handler.JsonResponseHandler;
import com.torvilor.weimai.net.params.RequestParams2;
import com.torvilor.weimai.util.HttpUtil;
import com.torvilor.weimai.util.JsonMapper;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 店铺（用户资料）信息
 */
public class ShopService {
    private static final String TAG = ShopService.class.getName();
    private static final int SUCCESS = 100000;
    /**
     * One static JsonMapper serializes thirdParts and parses every ShopDTO reply.
     */
    private static JsonMapper jsonHelper = new JsonMapper();

    public static void getShopInfo(final MessageHandler handler, String id, String token) {
        RequestParams2 params = new RequestParams2();
        params.put("id", id);
        params.put("token", token);
        postForShop("/client/shop/info", params, handler);
    }

    /**
     * 保存店铺信息，icon/background 为空时不修改图片，thirdParts 为空时不修改第三方账号
     */
    public static void addShop(final MessageHandler handler, String id, String token, String name, File icon, File background,
            String slogan, String hotline, List<ThirdPartDTO> thirdParts) {
        // This overload sends no sex field at all.
        postForShop("/client/shop/save", shopParams(id, token, name, icon, background, slogan, hotline, thirdParts), handler);
    }

    /**
     * 同上，另外保存性别（1 女，2 男）
     */
    public static void addShop(final MessageHandler handler, String id, String token, String name, File icon, File background,
            String slogan, String hotline, List<ThirdPartDTO> thirdParts, int sex) {
        RequestParams2 params = shopParams(id, token, name, icon, background, slogan, hotline, thirdParts);
        // sex is added after the shared fields built by shopParams.
        params.put("sex", String.valueOf(sex));
        postForShop("/client/shop/save", params, handler);
    }

    public static void addShopWithThirdParts(final MessageHandler handler, String id, String token, String name, File icon,
            File background, String slogan, String hotline, List<ThirdPartDTO> thirdParts) {
        // Same request as the first addShop overload, with identical arguments.
        addShop(handler, id, token, name, icon, background, slogan, hotline, thirdParts);
    }

    /**
     * 店铺保障条款，结果为 "1"/"2"/"3" → 0|1
     */
    public static void getTermsOfService(final MessageHandler handler, String id, String token) {
        RequestParams2 params = new RequestParams2();
        params.put("id", id);
        params.put("token", token);
        HttpUtil.postMall("/client/shop/getterms", params, new JsonResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Log.d(TAG, "-----getTermsOfService onFailure:" + errorResponse);
                sendError(handler, errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.d(TAG, "-----getTermsOfService onSuccess:" + response);
                if (!isSuccess(response)) {
                    sendError(handler, response);
                    return;
                }
                // Each key of data becomes a map entry, with its value read by optInt. A numeric
                // string is converted and anything else becomes 0, so {"a":1,"b":"3"} gives {a=1,
                // b=3}.
                HashMap<String, Integer> terms = new HashMap<String, Integer>();
                JSONObject data = response.optJSONObject("data");
                // A success reply without data delivers an empty map rather than an error.
                if (data != null) {
                    Iterator<String> keys = data.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        terms.put(key, data.optInt(key));
                    }
                }
                Message message = Message.obtain();
                message.obj = terms;
                handler.onMessageReceived(message);
            }
        });
    }

    public static void setTermsOfService(final MessageHandler handler, String id, String token, HashMap<String, Integer> terms) {
        RequestParams2 params = new RequestParams2();
        params.put("id", id);
        params.put("token", token);
        JSONObject json = new JSONObject();
        // The terms are written into one JSON object and sent as a string under terms. An entry
        // that fails to be written, such as one with a null value, is skipped silently.
        for (Map.Entry<String, Integer> entry : terms.entrySet()) {
            try {
                json.put(entry.getKey(), entry.getValue().intValue());
            } catch (Exception ignored) {
            }
        }
        params.put("terms", json.toString());
        HttpUtil.postMall("/client/shop/setterms", params, new JsonResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Log.d(TAG, "-----setTermsOfService onFailure:" + errorResponse);
                sendError(handler, errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.d(TAG, "-----setTermsOfService onSuccess:" + response);
                if (!isSuccess(response)) {
                    sendError(handler, response);
                    return;
                }
                handler.onMessageReceived(Message.obtain());
            }
        });
    }

    /**
     * A null slogan or hotline is sent as an empty string, while a null icon or background leaves
     * that image field out.
     */
    private static RequestParams2 shopParams(String id, String token, String name, File icon, File background,
            String slogan, String hotline, List<ThirdPartDTO> thirdParts) {
        RequestParams2 params = new RequestParams2();
        params.put("id", id);
        params.put("token", token);
        params.put("shopname", name);
        params.put("slogan", slogan == null ? "" : slogan);
        params.put("sphone", hotline == null ? "" : hotline);
        // Both files share one try block. If attaching the icon throws, the background is not
        // attached either, but the request still goes out with the text fields.
        try {
            if (icon != null) {
                params.put("shopicon", icon);
            }
            if (background != null) {
                params.put("shopbg", background);
            }
        } catch (Exception e) {
            Log.e(TAG, "image file missing", e);
        }
        if (thirdParts != null && !thirdParts.isEmpty()) {
            // Third-party accounts are sent as one JSON string, and only when the list is
            // non-empty.
            params.put("third_parts", jsonHelper.toJson(thirdParts));
        }
        return params;
    }

    /**
     * Delivers a ShopDTO in message.obj. A non-success code, a missing data object or a failed
     * mapping all go to sendError with the full response.
     */
    private static void postForShop(final String url, RequestParams2 params, final MessageHandler handler) {
        HttpUtil.postMall(url, params, new JsonResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Log.d(TAG, "-----" + url + " onFailure:" + errorResponse);
                sendError(handler, errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.d(TAG, "-----" + url + " onSuccess:" + response);
                JSONObject data = response.optJSONObject("data");
                ShopDTO shop = null;
                if (isSuccess(response) && data != null) {
                    shop = jsonHelper.fromJsonClass(data.toString(), ShopDTO.class);
                }
                if (shop == null) {
                    sendError(handler, response);
                    return;
                }
                Message message = Message.obtain();
                message.obj = shop;
                handler.onMessageReceived(message);
            }
        });
    }

    /**
     * Unlike the sendError in PassportService, this sets only arg2, with no message text and no
     * Bundle entry; with a null response arg2 stays 0.
     */
    static void sendError(MessageHandler handler, JSONObject response) {
        Message message = Message.obtain();
        if (response != null) {
            message.arg2 = response.optInt("errorCode", 0);
        }
        handler.onMessageError(message);
    }

    /**
     * 成功：errorCode 为 100000（ErrorCode.SUCCESS）或 0
     */
    static boolean isSuccess(JSONObject response) {
        int errorCode = response.optInt("errorCode", -1);
        // A missing errorCode reads as -1, so a reply without the field counts as a failure.
        return errorCode == SUCCESS || errorCode == 0;
    }
}
