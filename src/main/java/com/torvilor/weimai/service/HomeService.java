/*
 * Fetches home-screen data from the mall server. Each static method fires one asynchronous request
 * through HttpUtil and reports back through a MessageHandler, so callers get no return value. In
 * the JsonResponseHandler, a successful body is parsed into DTOs with the shared JsonMapper and
 * passed in Message.obj to onMessageReceived. A failure instead sends onMessageError a Message
 * that holds the server errorCode in arg2.
 */
package com.torvilor.weimai.service;

import android.os.Message;
import android.util.Log;

import com.torvilor.weimai.app.MessageHandler;
import com.torvilor.weimai.net.handler.JsonResponseHandler;
import com.torvilor.weimai.net.params.RequestParams2;
import com.torvilor.weimai.dto.BannerDTO;
import com.torvilor.weimai.dto.CategoryItemDTO;
import com.torvilor.weimai.dto.ItemApplyDTO;
import com.torvilor.weimai.dto.MainAreaDTO;
import com.torvilor.weimai.dto.PageDTO;
import com.torvilor.weimai.util.JsonMapper;
import com.torvilor.weimai.util.HttpUtil;
import com.torvilor.weimai.util.UserPrefs;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeService {
    /**
     * Shared by all four methods and their callbacks. It is only read after construction, so no
     * HomeService instance is ever needed.
     */
    private static JsonMapper jsonHelper = new JsonMapper();

    /**
     * Requests the top banner list with a GET and no parameters. On success the handler receives a
     * List of BannerDTO.
     */
    public static void getBanner(final MessageHandler handler) {
        HttpUtil.getMall("/client/app/topbillboard", null, new JsonResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Log.d("HomeService", "-----getBanner.onFailure:" + errorResponse);
                Message message = Message.obtain();
                // arg2 keeps the Message default of 0 when errorResponse is null or has no integer
                // errorCode. The JSONException is swallowed so onMessageError is still called
                // either way.
                if (errorResponse != null) {
                    try {
                        message.arg2 = errorResponse.getInt("errorCode");
                    } catch (JSONException ignored) {

                    }
                }
                handler.onMessageError(message);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                Log.d("HomeService", "-----getBanner.onSuccess:" + response);
                // This override receives array bodies. parametricType builds the List<BannerDTO>
                // type so the mapper can fill a generic list despite type erasure.
                List<BannerDTO> list = jsonHelper.fromJsonType(response.toString(), jsonHelper.parametricType(List.class, BannerDTO.class));
                Message message = Message.obtain();
                // When the mapper returns null the handler is not called at all, so a caller
                // waiting on this request hears neither success nor error.
                if (list != null) {
                    message.obj = list;
                    handler.onMessageReceived(message);
                }
            }
        });
    }

    /**
     * Posts the current user id from UserPrefs and the category id converted to a string. On
     * success the handler gets a List of ItemApplyDTO.
     */
    public static void getItemApply(final MessageHandler handler, long categoryId) {
        RequestParams2 params = new RequestParams2();
        params.put("id", UserPrefs.getUserId());
        params.put("category", String.valueOf(categoryId));
        HttpUtil.postMall("app/bcisl.json", params, new JsonResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Log.d("HomeService", "-----getItemApply.onFailure:" + errorResponse);
                Message message = Message.obtain();
                // Same error handling as getBanner: arg2 holds errorCode when it can be read,
                // otherwise 0.
                if (errorResponse != null) {
                    try {
                        message.arg2 = errorResponse.getInt("errorCode");
                    } catch (JSONException ignored) {

                    }
                }
                handler.onMessageError(message);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                Log.d("HomeService", "-----getItemApply.onSuccess:" + response);
                List<ItemApplyDTO> list = jsonHelper.fromJsonType(response.toString(), jsonHelper.parametricType(List.class, ItemApplyDTO.class));
                Message message = Message.obtain();
                if (list != null) {
                    message.obj = list;
                    handler.onMessageReceived(message);
                }
            }
        });
    }

    /**
     * Pages through recommended items for one category. pageNo goes as an int parameter while
     * categoryId is sent as a string.
     */
    public static void getRecommendedItem(final MessageHandler handler, long categoryId, int pageNo) {
        RequestParams2 params = new RequestParams2();
        params.put("id", UserPrefs.getUserId());
        params.put("category", String.valueOf(categoryId));
        params.put("pageno", pageNo);
        HttpUtil.postMall("app/bcil.json", params, new JsonResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Log.d("HomeService", "-----getRecommendedItem.onFailure:" + errorResponse);

                Message message = Message.obtain();
                if (errorResponse != null) {
                    try {
                        message.arg2 = errorResponse.getInt("errorCode");
                    } catch (JSONException ignored) {

                    }
                }
                handler.onMessageError(message);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.d("HomeService", "-----getRecommendedItem.onSuccess:" + response);
                // parametricType(PageDTO.class, CategoryItemDTO.class) describes
                // PageDTO<CategoryItemDTO>, so the element type of the page survives parsing.
                PageDTO<CategoryItemDTO> data = jsonHelper.fromJsonType(response.toString(), jsonHelper.parametricType(PageDTO.class, CategoryItemDTO.class));
                Message message = Message.obtain();
                // As with the lists, a null parse result skips the handler entirely.
                if (data != null) {
                    message.obj = data;
                    handler.onMessageReceived(message);
                }
            }
        });
    }

    /**
     * Loads the wholesale banner areas with a GET and an empty RequestParams2 rather than null.
     */
    public static  void getHotArea(final MessageHandler handler) {
        String urlStr = "/client/wholesale/banner";
        HttpUtil.getMall(urlStr,
                new RequestParams2(), new JsonResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        Log.d("HomeService", "-----getHotArea.onFailure:" + errorResponse);
                        Message message = Message.obtain();
                        if (errorResponse != null) {
                            try {
                                message.arg2 = errorResponse.getInt("errorCode");
                            } catch (JSONException ignored) {

                            }
                        }
                        handler.onMessageError(message);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                        Log.d("HomeService", "-----getBanner.onSuccess:" + response);
                        // The response array becomes a List of MainAreaDTO handed to
                        // onMessageReceived.
                        List<MainAreaDTO> list = jsonHelper.fromJsonType(response.toString(), jsonHelper.parametricType(List.class, MainAreaDTO.class));
                        Message message = Message.obtain();
                        if (list != null) {
                            message.obj = list;
                            handler.onMessageReceived(message);
                        }
                    }
                });
    }
}
