/*
 * Sends story requests for products (list, save, delete, pin, unpin, resale check) and reports
 * each outcome to a caller-supplied MessageHandler. Every method builds a RequestParams2 marked as
 * a JSON request, sends it through HttpUtil.getWithHeaders with a JSON Content-type header, and
 * reacts in an anonymous JsonResponseHandler. Success goes to onMessageReceived, carrying a parsed
 * DTO, a Boolean or nothing, and failure goes to onMessageError(null). All methods except the list
 * call add uid and token from UserPrefs, and the static jsonMapper is the only state they share.
 */
package com.torvilor.weimai.service;

import android.os.Message;
import android.util.Log;

import com.torvilor.weimai.app.MessageHandler;
import com.torvilor.weimai.net.handler.JsonResponseHandler;
import com.torvilor.weimai.net.params.RequestParams2;
import com.torvilor.weimai.dto.StoryItemDTO;
import com.torvilor.weimai.model.StoryItemData;
import com.torvilor.weimai.util.JsonMapper;
import com.torvilor.weimai.util.HttpUtil;
import com.torvilor.weimai.util.UserPrefs;

import java.util.List;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoryService {
	/**
	 * One mapper for the whole class: it serializes outgoing story items and parses every response
	 * body into DTOs.
	 */
	private static JsonMapper jsonMapper = new JsonMapper();

	/**
	 * 获取宝贝的故事列表
	 */
	public static void getStoriesByItem(final MessageHandler handler, long id, String source) {
		RequestParams2 params = new RequestParams2();
		params.setJsonRequest(true);
		// The list request carries only the product id and source, with no uid or token, unlike
		// the other calls here.
		params.put("productId", id);
		params.put("productSource", source);
		HttpUtil.getWithHeaders("https://n.shop.example/story/product/stories", params,
				new Header[] { new BasicHeader("Content-type", "application/json") }, new JsonResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
						Log.d("", "getStoryByItemId onSuccess:" + response.toString());
						// parametricType describes List<StoryItemDTO>, so the mapper builds
						// StoryItemDTO elements rather than generic maps; the cast to the list
						// type is unchecked.
						List<StoryItemDTO> dtoList = (List<StoryItemDTO>) jsonMapper.fromJsonType(
								response.toString(),
								jsonMapper.parametricType(List.class, StoryItemDTO.class));
						Message msg = Message.obtain();
						// A null from the mapper means the body could not be mapped, and that is
						// treated as an error.
						if (dtoList != null) {
							msg.obj = dtoList;
							handler.onMessageReceived(msg);
						} else {
							msg.arg1 = 2;
							handler.onMessageError(null);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject error) {
						// Transport or HTTP failures only log the throwable; the handler gets a
						// null message with no detail.
						Log.e("", "getStoryByItemId onFailure error", throwable);
						handler.onMessageError(null);
					}
				});
	}

	/**
	 * 新增、编辑 宝贝故事
	 */
	public static void saveStory(final MessageHandler handler, long productId, long storyId, String title, String banner,
			int isReleaseToShop, List<StoryItemData> items) {
		RequestParams2 params = new RequestParams2();
		params.setJsonRequest(true);
		params.put("uid", UserPrefs.getUserId());
		params.put("token", UserPrefs.getUserToken());
		// Saved stories always use the fixed product source "weimai", whatever source the list
		// call was given.
		params.put("productSource", "weimai");
		params.put("productId", productId);
		// 编辑
		if (storyId > 0) {
			params.put("storyId", storyId);
		}
		params.put("banner", banner);
		params.put("title", title);
		// The caller's isReleaseToShop flag is sent under the key "isTop".
		params.put("isTop", isReleaseToShop);
		try {
			// The items are turned into a JSON string and parsed back into a JSONArray so they go
			// out as a nested array, not a quoted string; if parsing throws, no items key is added
			// and the request is still sent.
			params.put("items", new JSONArray(jsonMapper.toJson(items)));
		} catch (JSONException e) {
		}

		HttpUtil.getWithHeaders("https://n.shop.example/story/upsert", params,
				new Header[] { new BasicHeader("Content-type", "application/json") }, new JsonResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						// The upsert response is read as a single StoryItemDTO, the saved story,
						// and passed in Message.obj.
						StoryItemDTO dto = jsonMapper.fromJsonClass(response.toString(), StoryItemDTO.class);
						Message msg = Message.obtain();
						if (dto != null) {
							msg.obj = dto;
							handler.onMessageReceived(msg);
						} else {
							msg.arg1 = 2;
							handler.onMessageError(null);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject error) {
						Log.e("", "updateStory onFailure error", throwable);
						handler.onMessageError(null);
					}
				});
	}

	/**
	 * 删除宝贝故事
	 */
	public static void deleteStory(final MessageHandler handler, long storyId) {
		RequestParams2 params = new RequestParams2();
		params.setJsonRequest(true);
		params.put("uid", UserPrefs.getUserId());
		params.put("token", UserPrefs.getUserToken());
		params.put("storyId", storyId);
		HttpUtil.getWithHeaders("https://n.shop.example/story/delete", params,
				new Header[] { new BasicHeader("Content-type", "application/json") }, new JsonResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						Log.d("", "deleteStory onSuccess:" + response.toString());
						if (handler != null) {
							// Deletion returns no data; a null message only tells the caller the
							// request finished.
							handler.onMessageReceived(null);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject error) {
						Log.e("", "deleteStory onFailure error", throwable);
						handler.onMessageError(null);
					}
				});
	}

	/**
	 * 宝贝故事置顶
	 */
	public static void setStoryTop(final MessageHandler handler, long productId, long storyId, int isTop, int isPerson) {
		RequestParams2 params = new RequestParams2();
		params.setJsonRequest(true);
		params.put("uid", UserPrefs.getUserId());
		params.put("token", UserPrefs.getUserToken());
		params.put("storyId", storyId);
		params.put("productSource", "weimai");
		params.put("productId", productId);
		params.put("isTop", isTop);
		// One callback serves both endpoints; it passes no response data, so the caller only
		// learns success or failure.
		JsonResponseHandler callback = new JsonResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				handler.onMessageReceived(null);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject error) {
				handler.onMessageError(null);
			}
		};
		BasicHeader header = new BasicHeader("Content-type", "application/json");
		// isPerson selects the endpoint: 1 goes to the generic upsert with isTop, and any other
		// value, such as 0, goes to agency/setTop.
		if (isPerson == 1) {
			HttpUtil.getWithHeaders("https://n.shop.example/story/upsert", params, new Header[] { header }, callback);
		} else {
			HttpUtil.getWithHeaders("https://n.shop.example/story/agency/setTop", params, new Header[] { header }, callback);
		}
	}

	/**
	 * 宝贝故事不置顶
	 */
	public static void setStoryNoTop(final MessageHandler handler, long productId, long storyId, int isTop, int isPerson) {
		RequestParams2 params = new RequestParams2();
		params.setJsonRequest(true);
		params.put("uid", UserPrefs.getUserId());
		params.put("token", UserPrefs.getUserToken());
		params.put("storyId", storyId);
		params.put("productSource", "weimai");
		params.put("productId", productId);
		// The isTop value is whatever the caller passes; this method does not force a not-top
		// value itself.
		params.put("isTop", isTop);
		JsonResponseHandler callback = new JsonResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				handler.onMessageReceived(null);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject error) {
				handler.onMessageError(null);
			}
		};
		BasicHeader header = new BasicHeader("Content-type", "application/json");
		// Same routing as setStoryTop: 1 reuses upsert, and any other value goes to
		// agency/setNoTop.
		if (isPerson == 1) {
			HttpUtil.getWithHeaders("https://n.shop.example/story/upsert", params, new Header[] { header }, callback);
		} else {
			HttpUtil.getWithHeaders("https://n.shop.example/story/agency/setNoTop", params, new Header[] { header }, callback);
		}
	}

	/**
	 * 验证是否二次上架成功
	 */
	public static void checkResaleFinished(final MessageHandler handler) {
		RequestParams2 params = new RequestParams2();
		params.setJsonRequest(true);
		// Only uid and token are sent; the server decides the result from the user alone.
		params.put("uid", UserPrefs.getUserId());
		params.put("token", UserPrefs.getUserToken());

		HttpUtil.getWithHeaders("https://n.shop.example/wholesale/ajax/isResaleFinished", params,
				new Header[] { new BasicHeader("Content-type", "application/json") }, new JsonResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						Message msg = Message.obtain();
						try {
							// The "result" field is read as a boolean and boxed into Message.obj;
							// if it is missing or not a boolean, the JSONException is caught and
							// the handler is never called.
							msg.obj = response.getBoolean("result");
							handler.onMessageReceived(msg);
						} catch (JSONException e) {
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject error) {
						// Failure carries no status or error body to the handler.
						handler.onMessageError(null);
					}
				});
	}
}
