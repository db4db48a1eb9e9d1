/*
 * Wraps one private SharedPreferences file with static getters and setters for session data, Sina
 * credentials, notice flags and app-state flags. Every setter commits synchronously, and multi-key
 * setters write all their keys in one commit. Getters return fixed defaults when a key is absent,
 * for example user id "0" and both ringer and vibrator settings 2.
 */
package com.torvilor.weimai.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.HashSet;
import java.util.Set;

public class UserPrefs {
	/**
	 * Opened during class initialization, so AppUtils.getContext() must already return a context
	 * before any member here is first used.
	 */
	private static SharedPreferences prefs = AppUtils.getContext().getSharedPreferences(
			"user_pref", Context.MODE_PRIVATE);

	/**
	 * Id and token are stored together in one commit, so readers never see one without the other.
	 */
	public static void setUserCredentials(String userId, String deviceToken) {
		Editor editor = prefs.edit();
		editor.putString("user_id", userId);
		editor.putString("user_token", deviceToken);
		editor.commit();
	}

	public static void setVibratorSetting(int type) {
		prefs.edit().putInt("setting_vibrator", type).commit();
	}

	public static void setRingSetting(int type) {
		// getRingSetting reads this same key string, so any change to the spelling must be made in
		// both places.
		prefs.edit().putInt("settting_ring", type).commit();
	}

	public static void setPlatSinaCredentials(String userId, String deviceToken) {
		Editor editor = prefs.edit();
		editor.putString("plat_sina_user_id", userId);
		editor.putString("plat_sina_user_token", deviceToken);
		editor.commit();
	}

	public static void setUserAvatar(String userAvatar) {
		prefs.edit().putString("user_avatar", userAvatar).commit();
	}

	/**
	 * After this, getUserId returns "0", getUserToken returns "123" and isLoggedIn returns false;
	 * the Sina credentials and other settings are kept.
	 */
	public static void clearUserSession() {
		Editor editor = prefs.edit();
		editor.remove("user_id");
		editor.remove("user_token");
		editor.remove("is_login");
		editor.remove("user_avatar");
		editor.commit();
	}

	public static void clearPlatSinaCredentials() {
		Editor editor = prefs.edit();
		editor.remove("plat_sina_user_id");
		editor.remove("plat_sina_user_token");
		editor.commit();
	}

	/**
	 * Listeners are called for changes to any key in this file; pair each call with
	 * unregisterListener.
	 */
	public static void registerListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
		prefs.registerOnSharedPreferenceChangeListener(listener);
	}

	public static void unregisterListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
		prefs.unregisterOnSharedPreferenceChangeListener(listener);
	}

	public static void setApkUrl(String value) {
		prefs.edit().putString("apk_url", value).commit();
	}

	public static String getApkUrl() {
		return prefs.getString("apk_url", "");
	}

	public static void setIncomeIdCheck(boolean value) {
		prefs.edit().putBoolean("income_id_check", value).commit();
	}

	public static boolean isIncomeIdCheck() {
		return prefs.getBoolean("income_id_check", false);
	}

	public static void setOnlineVersion(String online_version) {
		prefs.edit().putString("online_version", online_version).commit();
	}

	public static void setUserForbidden(boolean state) {
		prefs.edit().putBoolean("user_forbidden", state).commit();
	}

	public static void setLoggedIn(boolean isLoggedIn) {
		prefs.edit().putBoolean("is_login", isLoggedIn).commit();
	}

	public static void setHasShowNewInfo(String name) {
		prefs.edit().putString("has_show_newinfo", name).commit();
	}

	public static void setShareSet(Set<String> shareSet) {
		prefs.edit().putStringSet("share_set", shareSet).commit();
	}

	public static void setBaichuanTaobaoId(String id) {
		prefs.edit().putString("baichuan_taobao_id", id).commit();
	}

	// 是否第一次启动APP
	public static boolean isFirstOpen() {
		// The key includes the version name, for example "user_first_open2.1", so each new version
		// reads true again until firstOpenned writes false under that version's key.
		return prefs.getBoolean("user_first_open"+AppUtils.getVersionName(AppUtils.getContext()), true);
	}

	// 已经启动过APP
	public static void firstOpenned() {
		prefs.edit().putBoolean("user_first_open"+AppUtils.getVersionName(AppUtils.getContext()), false).commit();
	}

	public static void setBaichuanTaoIdSet(boolean bool) {
		prefs.edit().putBoolean("is_setbaichuan_tao_id", bool).commit();
	}

	public static void setLoginTime(long loginTime) {
		prefs.edit().putLong("login_time", loginTime).commit();
	}

	public static void setGetuiClientId(String clientId) {
		prefs.edit().putString("getui_client_id", clientId).commit();
	}

	public static String getGetuiClientId() {
		return prefs.getString("getui_client_id", null);
	}

	// 设置订单信息通知显示开关
	public static void setNoticeFlagOrder(String notice) {
		prefs.edit().putString("notice_flag_order", notice).commit();
	}

	public static boolean isAppShortcut() {
		// Defaults to true until disableAppShortcut writes false.
		return prefs.getBoolean("app_shortcut", true);
	}

	public static void disableAppShortcut() {
		prefs.edit().putBoolean("app_shortcut", false).commit();
	}

	public static String getHasShowNewInfo() {
		return prefs.getString("has_show_newinfo", "");
	}

	public static Set<String> getShareSet() {
		// A fresh empty set is returned when nothing has been stored yet.
		return prefs.getStringSet("share_set", new HashSet<String>());
	}

	public static int getVibratorSetting() {
		return prefs.getInt("setting_vibrator", 2);
	}

	public static int getRingSetting() {
		return prefs.getInt("settting_ring", 2);
	}

	public static String getUserId() {
		// "0" as the id and "123" as the token stand in for a missing login; callers should use
		// isLoggedIn to tell whether a user is really logged in.
		return prefs.getString("user_id", "0");
	}

	public static String getUserToken() {
		return prefs.getString("user_token", "123");
	}

	public static String getUserAvatar() {
		return prefs.getString("user_avatar", "");
	}

	public static String getPlatSinaUserId() {
		return prefs.getString("plat_sina_user_id", "");
	}

	public static String getPlatSinaUserToken() {
		return prefs.getString("plat_sina_user_token", "");
	}

	public static String getNoticeFlagSys() {
		return prefs.getString("notice_flag_sys", "");
	}

	public static String getNoticeFlagOrder() {
		return prefs.getString("notice_flag_order", "");
	}

	public static String getBaichuanTaobaoId() {
		return prefs.getString("baichuan_taobao_id", "");
	}

	public static boolean isBaichuanTaoIdSet() {
		return prefs.getBoolean("is_setbaichuan_tao_id", false);
	}

	public static boolean isLoggedIn() {
		return prefs.getBoolean("is_login", false);
	}

	public static boolean isUserForbidden() {
		return prefs.getBoolean("user_forbidden", false);
	}

	public static void setNoticeFlagSys(String notice) {
		prefs.edit().putString("notice_flag_sys", notice).commit();
	}

}
