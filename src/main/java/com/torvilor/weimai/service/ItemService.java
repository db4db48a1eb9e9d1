/*
 * Builds form requests for the seller's own products, wholesale items and shop notices, posts them
 * through HttpUtil.postMall, and turns each JSON reply into one Message for the caller's
 * MessageHandler. Public methods only fill a RequestParams2 and pick one of three private helpers.
 * postForItem maps the reply data to an ItemDTO, postForPage maps it to a PageDTO of a given
 * element class, and postForResult only reports success. Success checks and error messages go
 * through ShopService.isSuccess and ShopService.sendError, so errors here look the same as in
 * ShopService. createItem and updateItem share itemParams, so both send the same field names.
 */
package com.torvilor.weimai.service;

import android.os.Message;
import android.util.Log;

import com.torvilor.weimai.app.MessageHandler;
import com.torvilor.weimai.dto.ItemDTO;
import com.torvilor.weimai.dto.ItemDetailDTO;
import com.torvilor.weimai.dto.MarketItemDTO;
import com.torvilor.weimai.dto.NoticeDTO;
import com.torvilor.weimai.dto.PageDTO;
import com.torvilor.weimai.model.Item;
import com.torvilor.weimai.model.ItemAgent;
import com.torvilor.weimai.net.handler.JsonResponseHandler;
import com.torvilor.weimai.net.params.RequestParams2;
import com.torvilor.weimai.util.HttpUtil;
import com.torvilor.weimai.util.JsonMapper;
import com.torvilor.weimai.util.UserPrefs;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 自有商品、批发商品、店铺通知
 */
public class ItemService {
    private static final String TAG = ItemService.class.getName();
    /**
     * One static JsonMapper serves the serialization in itemParams and the parsing in every
     * callback of this class.
     */
    private static JsonMapper jsonHelper = new JsonMapper();

    /**
     * Sends the owner id and token with a page number. The reply data must map to a PageDTO of
     * Item with a non-null result list, otherwise the handler gets an error instead.
     */
    public static void getShopItems(final MessageHandler handler, String id, String token, int pageNo) {
        RequestParams2 params = new RequestParams2();
        params.put("id", id);
        params.put("token", token);
        params.put("pageno", String.valueOf(pageNo));
        postForPage("/client/product/list", params, Item.class, handler);
    }

    /**
     * Same request as getShopItems: both names reach /client/product/list with identical
     * parameters.
     */
    public static void getItemList(final MessageHandler handler, String id, String token, int pageNo) {
        getShopItems(handler, id, token, pageNo);
    }

    /**
     * On success the handler receives an empty Message with no obj, so callers learn only that the
     * server accepted the delete.
     */
    public static void deleteItem(final MessageHandler handler, String id, String token, long itemId) {
        RequestParams2 params = new RequestParams2();
        params.put("id", id);
        params.put("token", token);
        params.put("itemid", String.valueOf(itemId));
        postForResult("/client/product/delete", params, handler);
    }

    /**
     * postForItem maps the reply data to an ItemDTO; a success code without a data object is
     * reported as an error.
     */
    public static void getItemDetail(final MessageHandler handler, String id, String token, long itemId) {
        RequestParams2 params = new RequestParams2();
        params.put("id", id);
        params.put("token", token);
        params.put("itemid", String.valueOf(itemId));
        postForItem("/client/product/detail", params, handler);
    }

    /**
     * 发布商品。有规格（details）时价格、库存以规格为准，stock 可为空
     */
    public static void createItem(final MessageHandler handler, String id, String token, String name, String desc,
            String price, String fixedPrice, String stock, String freight, String categoryId, List<ItemDetailDTO> details,
            List<File> images, Map<String, String> extras, int source) {
        // itemParams fills every field, so create adds nothing of its own beyond the URL.
        RequestParams2 params = itemParams(id, token, name, desc, price, fixedPrice, stock, freight, categoryId, details,
                images, extras, source);
        postForItem("/client/product/create", params, handler);
    }

    /**
     * 修改商品，removedImageIds 为删除的已有图片
     */
    public static void updateItem(final MessageHandler handler, String id, String token, long itemId, String name,
            String desc, String price, String fixedPrice, String stock, String freight, String categoryId,
            List<ItemDetailDTO> details, List<File> images, List<Long> removedImageIds, Map<String, String> extras,
            int source) {
        RequestParams2 params = itemParams(id, token, name, desc, price, fixedPrice, stock, freight, categoryId, details,
                images, extras, source);
        // Apart from the URL, update differs from create only in the item id and the optional list
        // of removed images.
        params.put("itemid", String.valueOf(itemId));
        if (removedImageIds != null && !removedImageIds.isEmpty()) {
            // The ids are joined with commas, e.g. [12, 40, 7] becomes "12,40,7"; a null or empty
            // list sends no delimgs field at all.
            params.put("delimgs", StringUtils.join(removedImageIds, ","));
        }
        postForItem("/client/product/update", params, handler);
    }

    /**
     * 置顶/取消置顶。type 1 为自有商品（itemId），其它为代理商品（cpid）
     */
    public static void setItemTop(final MessageHandler handler, String itemId, int type, boolean top) {
        // Unlike most methods here, the user id and token are read from UserPrefs at call time
        // rather than passed in by the caller.
        RequestParams2 params = new RequestParams2();
        params.put("id", UserPrefs.getUserId());
        params.put("token", UserPrefs.getUserToken());
        params.put("itemid", itemId);
        params.put("type", String.valueOf(type));
        // top is sent as "1" or "0". The handler may be null here, because postForResult checks
        // for it before using it.
        params.put("top", top ? "1" : "0");
        postForResult("/client/product/settop", params, handler);
    }

    /**
     * Only the user id is sent, with no token or page number, yet the reply is still parsed as a
     * page of ItemAgent.
     */
    public static void getItemAgents(final MessageHandler handler, String userId) {
        RequestParams2 params = new RequestParams2();
        params.put("id", userId);
        postForPage("/client/product/agents", params, ItemAgent.class, handler);
    }

    /**
     * Elements of the returned page are mapped to MarketItemDTO.
     */
    public static void getWholesaleItems(final MessageHandler handler, String userId, int pageNo) {
        RequestParams2 params = new RequestParams2();
        params.put("id", userId);
        params.put("pageno", String.valueOf(pageNo));
        postForPage("/client/wholesale/items", params, MarketItemDTO.class, handler);
    }

    /**
     * The credentials come from UserPrefs, and pageno selects which page of notices is returned.
     */
    public static void getNotices(final MessageHandler handler, int pageNo) {
        RequestParams2 params = new RequestParams2();
        params.put("id", UserPrefs.getUserId());
        params.put("token", UserPrefs.getUserToken());
        params.put("pageno", String.valueOf(pageNo));
        postForPage("/client/notice/list", params, NoticeDTO.class, handler);
    }

    /**
     * 未读的通知，仍记为未读（首页据此算通知数）
     */
    public static void getUnreadNotices(final MessageHandler handler) {
        RequestParams2 params = new RequestParams2();
        params.put("id", UserPrefs.getUserId());
        params.put("token", UserPrefs.getUserToken());
        // Same endpoint as getNotices, but with unread=1 and no pageno, so the server's default
        // paging applies.
        params.put("unread", "1");
        postForPage("/client/notice/list", params, NoticeDTO.class, handler);
    }

    /**
     * Collects the fields shared by create and update. A null desc is sent as an empty string, a
     * null stock or empty details list is left out, and the other strings are put as given. Images
     * are numbered by list position, so the first file goes out as img0, the second as img1, and
     * so on.
     */
    private static RequestParams2 itemParams(String id, String token, String name, String desc, String price,
            String fixedPrice, String stock, String freight, String categoryId, List<ItemDetailDTO> details,
            List<File> images, Map<String, String> extras, int source) {
        RequestParams2 params = new RequestParams2();
        params.put("id", id);
        params.put("token", token);
        params.put("itemname", name);
        params.put("description", desc == null ? "" : desc);
        params.put("price", price);
        params.put("rprice", fixedPrice);
        if (stock != null) {
            params.put("stock", stock);
        }
        params.put("freight", freight);
        params.put("category", categoryId);
        if (details != null && !details.isEmpty()) {
            // The specification rows are serialized by the shared JsonMapper into one JSON string
            // under details.
            params.put("details", jsonHelper.toJson(details));
        }
        if (images != null) {
            for (int i = 0; i < images.size(); i++) {
                // A file that cannot be attached is logged and skipped, and the later images keep
                // their own index. With three files where img1 fails, the request carries img0 and
                // img2.
                try {
                    params.put("img" + i, images.get(i));
                } catch (Exception e) {
                    Log.e(TAG, "image file missing: " + images.get(i), e);
                }
            }
        }
        if (extras != null) {
            // Caller-supplied extra fields are copied as given, after the fixed fields and before
            // source.
            for (Map.Entry<String, String> entry : extras.entrySet()) {
                params.put(entry.getKey(), entry.getValue());
            }
        }
        params.put("source", String.valueOf(source));
        return params;
    }

    /**
     * Posts the request and delivers an ItemDTO in message.obj. A reply counts only if
     * ShopService.isSuccess accepts its errorCode and its data object maps to a non-null ItemDTO.
     * Any other outcome, including a failed mapping, goes to onMessageError through
     * ShopService.sendError with the same response.
     */
    private static void postForItem(final String url, RequestParams2 params, final MessageHandler handler) {
        HttpUtil.postMall(url, params, new JsonResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // When errorResponse is null, ShopService.sendError still sends the error, with
                // arg2 left at 0.
                Log.d(TAG, "-----" + url + " onFailure:" + errorResponse);
                ShopService.sendError(handler, errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.d(TAG, "-----" + url + " onSuccess:" + response);
                JSONObject data = response.optJSONObject("data");
                ItemDTO item = null;
                if (ShopService.isSuccess(response) && data != null) {
                    item = jsonHelper.fromJsonClass(data.toString(), ItemDTO.class);
                }
                if (item == null) {
                    ShopService.sendError(handler, response);
                    return;
                }
                Message message = Message.obtain();
                message.obj = item;
                handler.onMessageReceived(message);
            }
        });
    }

    /**
     * Posts the request and delivers a PageDTO whose element type is itemClass, built through
     * parametricType. A page that parses but has a null result list is treated as a failure, so
     * every delivered message holds a page with a non-null getResult().
     */
    private static void postForPage(final String url, RequestParams2 params, final Class<?> itemClass,
            final MessageHandler handler) {
        HttpUtil.postMall(url, params, new JsonResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Log.d(TAG, "-----" + url + " onFailure:" + errorResponse);
                ShopService.sendError(handler, errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.d(TAG, "-----" + url + " onSuccess:" + response);
                JSONObject data = response.optJSONObject("data");
                PageDTO<?> page = null;
                if (ShopService.isSuccess(response) && data != null) {
                    page = jsonHelper.fromJsonType(data.toString(), jsonHelper.parametricType(PageDTO.class, itemClass));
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

    /**
     * Used for actions with no payload: success yields an empty Message, and failure yields an
     * error carrying errorCode. Unlike the other two helpers it accepts a null handler, in which
     * case the reply is only logged.
     */
    private static void postForResult(final String url, RequestParams2 params, final MessageHandler handler) {
        HttpUtil.postMall(url, params, new JsonResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Log.d(TAG, "-----" + url + " onFailure:" + errorResponse);
                if (handler != null) {
                    ShopService.sendError(handler, errorResponse);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.d(TAG, "-----" + url + " onSuccess:" + response);
                if (handler == null) {
                    return;
                }
                // A reply whose errorCode is not a success code goes to onMessageError even though
                // the HTTP call itself succeeded.
                if (!ShopService.isSuccess(response)) {
                    ShopService.sendError(handler, response);
                    return;
                }
                handler.onMessageReceived(Message.obtain());
            }
        });
    }
}
