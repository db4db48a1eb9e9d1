/*
 * Sends account requests (phone login, registration, SMS code and password checks, password reset,
 * phone binding, and third-party login or binding) through HttpUtil.postMall and reports results
 * to a MessageHandler. Public methods fill a RequestParams2 and pick a helper. postForAccount
 * copies account fields into the Message Bundle, postForResult wraps a boolean in a HashMap, and
 * postIgnoringResult only logs. This class keeps its own sendError and isSuccess, and its
 * sendError also puts the server message text in obj and errorCode in the Bundle. All three
 * third-party phone bindings share one endpoint and differ only in the type value.
 */
package com.torvilor.weimai.service;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.torvilor.weimai.app.MessageHandler;
import com.torvilor.weimai.net.handler.JsonResponseHandler;
import com.torvilor.weimai.net.params.RequestParams2;
import com.torvilor.weimai.util.HttpUtil;

import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 账号相关：登录、注册、验证码校验、找回密码、第三方账号绑定
 */
public class PassportService {
    private static final String TAG = PassportService.class.getName();
    /**
     * Server code that marks success; isSuccess also accepts 0.
     */
    private static final int SUCCESS = 100000;

    /**
     * 手机号 + 密码登录
     */
    public static void verifyAccount(final MessageHandler handler, String phone, String password) {
        RequestParams2 params = new RequestParams2();
        params.put("mobilenum", phone);
        params.put("password", password);
        postForAccount("/client/user/login", params, handler);
    }

    /**
     * 校验短信验证码，结果 map.get("result")
     */
    public static void verifyPasscode(final MessageHandler handler, String phone, String passcode) {
        RequestParams2 params = new RequestParams2();
        params.put("mobilenum", phone);
        params.put("passcode", passcode);
        // This goes through postForResult, so even a server rejection arrives at
        // onMessageReceived, with result false and the errorCode in arg2.
        postForResult("/client/user/verifysmscode", params, handler);
    }

    /**
     * 校验登录密码，结果 map.get("result")
     */
    public static void verifyPassword(final MessageHandler handler, String id, String token, String password) {
        RequestParams2 params = new RequestParams2();
        params.put("id", id);
        params.put("token", token);
        params.put("password", password);
        // Like verifyPasscode, a wrong password comes back as result false through
        // onMessageReceived, not as an error.
        postForResult("/client/user/verifypassword", params, handler);
    }

    public static void register(final MessageHandler handler, String phone, String passcode, String password, String inviteCode) {
        RequestParams2 params = new RequestParams2();
        params.put("mobilenum", phone);
        params.put("passcode", passcode);
        params.put("password", password);
        // A null invite code is sent as an empty string, so the invite_code field is always
        // present.
        params.put("invite_code", inviteCode == null ? "" : inviteCode);
        postForAccount("/client/user/register", params, handler);
    }

    public static void resetPassword(final MessageHandler handler, String phone, String passcode, String password, String oldPassword) {
        RequestParams2 params = new RequestParams2();
        params.put("mobilenum", phone);
        params.put("passcode", passcode);
        params.put("password", password);
        // StringUtils.isNotEmpty treats null and "" alike, so either value leaves old_password out
        // of the request.
        if (StringUtils.isNotEmpty(oldPassword)) {
            params.put("old_password", oldPassword);
        }
        postForAccount("/client/user/resetpassword", params, handler);
    }

    public static void bindPhone(final MessageHandler handler, String id, String token, String phone, String passcode) {
        RequestParams2 params = new RequestParams2();
        params.put("id", id);
        params.put("token", token);
        params.put("mobilenum", phone);
        params.put("passcode", passcode);
        postForAccount("/client/user/bindphone", params, handler);
    }

    /**
     * 微博登录：已绑定手机的微博账号直接登录，否则返回错误码由界面引导绑定
     */
    public static void verifyWeibo(final MessageHandler handler, String weiboUid, String weiboToken) {
        RequestParams2 params = new RequestParams2();
        params.put("third_uid", weiboUid);
        params.put("third_token", weiboToken);
        // On acceptance the account fields arrive in the Bundle through postForAccount; a refusal
        // arrives at onMessageError with its errorCode.
        postForAccount("/client/sso/weibologin", params, handler);
    }

    public static void bindWeiboPhone(final MessageHandler handler, String phone, String password, String passcode, String thirdUid, String thirdToken) {
        // The three bind*Phone methods differ only in the type string passed on: "weibo", "weixin"
        // or "qq".
        bindThirdPartyPhone(handler, "weibo", phone, password, passcode, thirdUid, thirdToken);
    }

    public static void bindWeixinPhone(final MessageHandler handler, String phone, String password, String passcode, String thirdUid, String thirdToken) {
        bindThirdPartyPhone(handler, "weixin", phone, password, passcode, thirdUid, thirdToken);
    }

    public static void bindQqPhone(final MessageHandler handler, String phone, String password, String passcode, String thirdUid, String thirdToken) {
        bindThirdPartyPhone(handler, "qq", phone, password, passcode, thirdUid, thirdToken);
    }

    /**
     * 把微博账号绑定到当前用户，不关心结果
     */
    public static void bindWeibo(String id, String token, String weiboUid, String weiboToken) {
        RequestParams2 params = new RequestParams2();
        params.put("id", id);
        params.put("token", token);
        params.put("third_uid", weiboUid);
        params.put("third_token", weiboToken);
        // No handler is involved, so the caller never learns whether the binding was accepted;
        // both outcomes are only logged.
        postIgnoringResult("/client/sso/bindweibo", params);
    }

    /**
     * 关注官方微博，不关心结果
     */
    public static void followUser(String weiboToken) {
        RequestParams2 params = new RequestParams2();
        params.put("third_token", weiboToken);
        postIgnoringResult("/client/sso/followweibo", params);
    }

    private static void bindThirdPartyPhone(final MessageHandler handler, String type, String phone, String password,
            String passcode, String thirdUid, String thirdToken) {
        RequestParams2 params = new RequestParams2();
        params.put("type", type);
        params.put("mobilenum", phone);
        params.put("password", password);
        params.put("passcode", passcode);
        params.put("third_uid", thirdUid);
        params.put("third_token", thirdToken);
        // All three platforms post to the same /client/sso/bindphone endpoint and return account
        // data like a login.
        postForAccount("/client/sso/bindphone", params, handler);
    }

    /**
     * 返回账号信息（id、token、登录时间……）的请求，结果放在 Message 的 Bundle 里
     */
    private static void postForAccount(final String url, RequestParams2 params, final MessageHandler handler) {
        HttpUtil.postMall(url, params, new JsonResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Log.d(TAG, "-----" + url + " onFailure:" + errorResponse);
                sendError(handler, errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.d(TAG, "-----" + url + " onSuccess:" + response);
                // A non-success errorCode goes to onMessageError, so onMessageReceived only ever
                // sees accepted accounts.
                if (!isSuccess(response)) {
                    sendError(handler, response);
                    return;
                }
                Message message = Message.obtain();
                // Message.getData() creates an empty Bundle when the Message has none, so fields
                // can be put into it directly.
                Bundle data = message.getData();
                JSONObject account = response.optJSONObject("data");
                if (account != null) {
                    // Missing fields fall back to defaults: strings become optString's empty
                    // string, time becomes the current clock, mobile_verify becomes 1 and type
                    // becomes 0. For example, data {"id":"7","token":"t"} yields mobile_verify 1,
                    // type 0 and time set to now.
                    data.putString("id", account.optString("id"));
                    data.putString("token", account.optString("token"));
                    data.putLong("time", account.optLong("time", System.currentTimeMillis()));
                    data.putInt("mobile_verify", account.optInt("mobile_verify", 1));
                    data.putInt("type", account.optInt("type", 0));
                    data.putString("mobilenum", account.optString("mobilenum"));
                } else {
                    // With no data object only mobile_verify=1 is set, so id and token are absent
                    // from the Bundle.
                    data.putInt("mobile_verify", 1);
                }
                // arg2 0 marks success, matching how postForResult and sendError carry the error
                // code in arg2.
                message.arg2 = 0;
                handler.onMessageReceived(message);
            }
        });
    }

    /**
     * 返回 {"result":true|false} 的校验请求，结果是 HashMap
     */
    private static void postForResult(final String url, RequestParams2 params, final MessageHandler handler) {
        HttpUtil.postMall(url, params, new JsonResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Log.d(TAG, "-----" + url + " onFailure:" + errorResponse);
                sendError(handler, errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.d(TAG, "-----" + url + " onSuccess:" + response);
                boolean success = isSuccess(response);
                JSONObject data = response.optJSONObject("data");
                HashMap<String, Object> map = new HashMap<String, Object>();
                // result is true only when the code is a success, data exists and data.result is
                // true. For example, errorCode 100000 with data {"result":false} gives false with
                // arg2 0.
                map.put("result", success && data != null && data.optBoolean("result"));
                Message message = Message.obtain();
                message.obj = map;
                // A rejected check still reaches onMessageReceived. arg2 carries the server
                // errorCode so the caller can tell a plain false answer from a server error.
                message.arg2 = success ? 0 : response.optInt("errorCode", 0);
                handler.onMessageReceived(message);
            }
        });
    }

    /**
     * Posts without a handler: both success and failure are only written to the log.
     */
    private static void postIgnoringResult(final String url, RequestParams2 params) {
        HttpUtil.postMall(url, params, new JsonResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Log.d(TAG, "-----" + url + " onFailure:" + errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.d(TAG, "-----" + url + " onSuccess:" + response);
            }
        });
    }

    /**
     * Builds the error Message with errorCode in both arg2 and the Bundle, and the server's
     * message text in obj. With a null response, errorCode stays 0 and obj stays null.
     */
    private static void sendError(MessageHandler handler, JSONObject response) {
        Message message = Message.obtain();
        int errorCode = 0;
        if (response != null) {
            errorCode = response.optInt("errorCode", 0);
            message.obj = response.optString("message");
        }
        message.arg2 = errorCode;
        message.getData().putInt("errorCode", errorCode);
        handler.onMessageError(message);
    }

    /**
     * 成功：errorCode 为 100000（ErrorCode.SUCCESS）或 0
     */
    private static boolean isSuccess(JSONObject response) {
        // A missing errorCode reads as -1, so a reply without the field is never taken as success.
        int errorCode = response.optInt("errorCode", -1);
        return errorCode == SUCCESS || errorCode == 0;
    }
}
