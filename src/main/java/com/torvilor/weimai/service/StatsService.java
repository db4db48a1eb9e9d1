/*
 * Builds analytics event maps for app open, login attempts, login and registration success, and
 * product shares, and posts each one through sendStats. sendStats stamps every map with device
 * type, app version, installation id and channel. It serializes the map to a JSON string under the
 * single form parameter "request" and sends it asynchronously. Callers get nothing back, since
 * every response goes to one shared handler.
 */
package com.torvilor.weimai.service;

import android.content.Context;

import com.torvilor.weimai.net.handler.JsonResponseHandler;
import com.torvilor.weimai.net.handler.ResponseHandler;
import com.torvilor.weimai.net.params.RequestParams2;
import com.torvilor.weimai.util.AppUtils;
import com.torvilor.weimai.util.JsonMapper;
import com.torvilor.weimai.util.HttpUtil;
import com.torvilor.weimai.util.UserPrefs;

import java.util.HashMap;
import java.util.Map;

public class StatsService {
	private static JsonMapper jsonMapper = new JsonMapper();
	/**
	 * One handler instance receives every stats response, so no caller learns whether an upload
	 * succeeded.
	 */
	private static ResponseHandler responseHandler = new JsonResponseHandler();

	/**
	 * 附加设备信息后上报统计数据
	 */
	public static void sendStats(Map<String, Object> map) {
		RequestParams2 params = new RequestParams2();
		// These puts write into the caller's own map, so the map gains these four keys. A key the
		// caller already set, such as INSTALLATION_ID in the login events, is replaced by the
		// value computed here.
		map.put("DEVICE_TYPE", "ANDROID");
		map.put("VERSION", AppUtils.getVersionName(AppUtils.getContext()));
		map.put("INSTALLATION_ID", AppUtils.getUniqueId());
		map.put("CHANNEL", AppUtils.getUmengChannel());

		params.put("request", jsonMapper.toJson(map));
		HttpUtil.postAbsolute("http://stats.shop.example/shop-stats/user_record.json", params, responseHandler);
	}

	public static void recordOpen() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("TYPE", "OPEN");
		map.put("UID", UserPrefs.getUserId());
		sendStats(map);
	}

	public static void recordLogin() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("TYPE", "LOGIN");
		map.put("INSTALLATION_ID", AppUtils.getUniqueId());
		map.put("UID", UserPrefs.getUserId());
		sendStats(map);
	}

	public static void recordLoginSuccess() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("TYPE", "LOGIN_SUCCESS");
		map.put("INSTALLATION_ID", AppUtils.getUniqueId());
		map.put("UID", UserPrefs.getUserId());
		sendStats(map);
	}

	public static void recordRegisterSuccess() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("TYPE", "REGISTER_SUCCESS");
		map.put("INSTALLATION_ID", AppUtils.getUniqueId());
		map.put("UID", UserPrefs.getUserId());
		sendStats(map);
	}

	public static void recordShare(String productId, String productType, String shareType) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("UID", UserPrefs.getUserId());
		map.put("TYPE", "SHARE");
		map.put("PRODUCT_ID", productId);
		map.put("PRODUCT_TYPE", productType);
		map.put("SHARE_TYPE", shareType);
		sendStats(map);
	}
}
