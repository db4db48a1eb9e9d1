/*
 * Wraps the account, income and withdrawal requests of the mall server in static methods. Each
 * method sends the user id and token plus its own fields in one asynchronous call through
 * HttpUtil. In the JsonResponseHandler, the body is mapped with the shared JsonMapper to a DTO,
 * which is placed in Message.obj for onMessageReceived. Failures go to onMessageError, either with
 * a Message whose arg2 holds the server errorCode, or with null when the body could not be mapped.
 * Several endpoints wrap their payload in a data field, which is first re-parsed as its own
 * JSONObject. withdrawal picks its callback from the errorCode inside a successful response, and
 * updateUserInfo takes no callback at all.
 */
package com.torvilor.weimai.service;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.torvilor.weimai.activity.BindBankCardActivity;
import com.torvilor.weimai.app.MessageHandler;
import com.torvilor.weimai.net.handler.JsonResponseHandler;
import com.torvilor.weimai.net.params.RequestParams2;
import com.torvilor.weimai.dto.FrozenIncomeDTO;
import com.torvilor.weimai.dto.IlegalDrawDirectDTO;
import com.torvilor.weimai.dto.IncomeDTO;
import com.torvilor.weimai.dto.NewVersionInfo;
import com.torvilor.weimai.dto.PageDTO;
import com.torvilor.weimai.dto.UserDTO;
import com.torvilor.weimai.dto.WithdrawRecordDTO;
import com.torvilor.weimai.ui.WithdrawalRecordFragment;
import com.torvilor.weimai.util.AppUtils;
import com.torvilor.weimai.util.DebugLog;
import com.torvilor.weimai.util.JsonMapper;
import com.torvilor.weimai.util.HttpUtil;
import com.torvilor.weimai.util.ToastUtils;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class IncomeService {
    /**
     * Fully qualified class name, used as the tag for every Log.d call here.
     */
    private static final String TAG = IncomeService.class.getName();
    /**
     * One mapper shared by every callback in this class.
     */
    private static JsonMapper jsonHelper = new JsonMapper();

    /**
     * Posts the bank name and card number for the user, and maps the whole response object to a
     * UserDTO.
     */
    public static void saveBankCard(final BindBankCardActivity.BindCallback callback, String id, String token, String bankname, String cardnum) {
        RequestParams2 params = new RequestParams2();
        params.put("id", id);
        params.put("token", token);
        params.put("bank", bankname);
        params.put("cardnum", cardnum);
        HttpUtil.postMall("s/shop/bank.json", params, new JsonResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Log.d(TAG, "-----IncomeService.saveBankCard onFailure:" + errorResponse);
                Message message = Message.obtain();
                // arg2 stays 0 when errorResponse is null or has no integer errorCode. The
                // JSONException is swallowed so the callback still fires; the other failure
                // handlers below work the same way.
                if (errorResponse != null) {
                    try {
                        message.arg2 = errorResponse.getInt("errorCode");
                    } catch (JSONException ignored) {

                    }
                }
                callback.onMessageError(message);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.d(TAG, "-----IncomeService.saveBankCard onFailure:" + response);
                UserDTO user = jsonHelper.fromJsonClass(response.toString(), UserDTO.class);
                if (user != null) {
                    Message message = Message.obtain();
                    message.obj = user;
                    callback.onMessageReceived(message);
                } else {
                    // A null mapping result is reported as onMessageError(null) rather than a
                    // Message, so callbacks must accept a null argument.
                    callback.onMessageError(null);
                }
            }
        });
    }

    /**
     * Like saveBankCard, but also sends the holder name and ID number to a different endpoint. The
     * reply is handled identically, with the whole body mapped to a UserDTO.
     */
    public static void fillBankCard(final BindBankCardActivity.BindCallback callback, String id, String token, String username, String idnumber, String bankname, String cardnum) {
        RequestParams2 params = new RequestParams2();
        params.put("id", id);
        params.put("token", token);
        params.put("username", username);
        params.put("idnumber", idnumber);
        params.put("bank", bankname);
        params.put("cardnum", cardnum);
        HttpUtil.postMall("s/shop/fill.json", params, new JsonResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Log.d(TAG, "-----IncomeService.saveBankCard onFailure:" + errorResponse);
                Message message = Message.obtain();
                if (errorResponse != null) {
                    try {
                        message.arg2 = errorResponse.getInt("errorCode");
                    } catch (JSONException ignored) {

                    }
                }
                callback.onMessageError(message);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.d(TAG, "-----IncomeService.saveBankCard onSuccess:" + response);
                UserDTO user = jsonHelper.fromJsonClass(response.toString(), UserDTO.class);
                if (user != null) {
                    Message message = Message.obtain();
                    message.obj = user;
                    callback.onMessageReceived(message);
                } else {
                    callback.onMessageError(null);
                }
            }
        });
    }

    /**
     * Fetches the stored bank card details. As in the two calls above, the whole response body,
     * not a data field, is mapped to a UserDTO.
     */
    public static void getBankCard(final MessageHandler callback, String id, String token) {
        RequestParams2 params = new RequestParams2();
        params.put("id", id);
        params.put("token", token);
        // The explicit cast of null to Context selects the getVersionCode overload that takes a
        // Context.
        params.put("version",AppUtils.getVersionCode((Context) null));


        HttpUtil.postMall("/client/user/getbank", params, new JsonResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Log.d(TAG, "-----IncomeService.getBankCard onFailure:" + errorResponse);
                Message message = Message.obtain();
                if (errorResponse != null) {
                    try {
                        message.arg2 = errorResponse.getInt("errorCode");
                    } catch (JSONException ignored) {

                    }
                }
                callback.onMessageError(message);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.d(TAG, "-----IncomeService.getBankCard onSuccess:" + response);
                UserDTO userInfo = jsonHelper.fromJsonClass(response.toString(), UserDTO.class);
                if (userInfo != null) {
                    Message message = Message.obtain();
                    message.obj =userInfo;
                    callback.onMessageReceived(message);
                } else {
                    callback.onMessageError(null);
                }
            }
        });
    }

    /**
     * Sends the alipayid value. Unlike the bank card calls, the user object here is read from the
     * data field of the response.
     */
    public static void bindAlipay(final MessageHandler callback, String id, String token, String alipayid) {
        RequestParams2 params = new RequestParams2();
        params.put("id", id);
        params.put("token", token);
        params.put("alipayid", alipayid);
        HttpUtil.postMall("/client/cash/updatealipay", params, new JsonResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Log.d(TAG, "-----IncomeService.bindAlipay onFailure:" + errorResponse);
                Message message = Message.obtain();
                if (errorResponse != null) {
                    try {
                        message.arg2 = errorResponse.getInt("errorCode");
                    } catch (JSONException ignored) {

                    }
                }
                callback.onMessageError(message);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // getString yields data as text, which is re-parsed into a JSONObject. If data
                    // is missing or is not an object, the exception lands in the catch below.
                    JSONObject data = new JSONObject(response.getString("data"));
                    Log.d(TAG, "-----IncomeService.bindAlipay onSuccess:" + data);
                    UserDTO user = jsonHelper.fromJsonClass(data.toString(), UserDTO.class);
                    if (user != null) {
                        Message message =Message.obtain();
                        message.obj = user;
                        callback.onMessageReceived(message);
                    } else {
                        callback.onMessageError(null);
                    }
                }catch (Exception e) {

                    callback.onMessageError(null);
                }
            }
        });
    }

    /**
     * Applies for a withdrawal, sending money as a string with a type. Even an HTTP success still
     * runs through the errorCode check below to choose the callback.
     */
    public static void withdrawal(final MessageHandler callback, String id, String token, String money, String type) {
        RequestParams2 params = new RequestParams2();
        params.put("id", id);
        params.put("token", token);
        params.put("money", money);
        params.put("type", type);
        HttpUtil.postMall("/client/cash/apply", params, new JsonResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Log.d(TAG, "-----IncomeService.withdrawal onFailure:" + errorResponse);
                Message message =Message.obtain();
                if (errorResponse != null) {
                    try {
                        message.arg2 = errorResponse.getInt("errorCode");
                    } catch (JSONException ignored) {

                    }
                }

                callback.onMessageError(message);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.d(TAG, "-----IncomeService.withdrawal onSuccess:" + response);
                // Defaults to 0, so a body without a readable errorCode ends up at onMessageError.
                int errorCode = 0;
                // The DTO is created and sent on every path, carrying the server message and, when
                // present, a url read from the data object.
                IlegalDrawDirectDTO ilegalDrawDirectDTO = new IlegalDrawDirectDTO();
                try {
                     errorCode = response.getInt("errorCode");
                    ilegalDrawDirectDTO.setErrInfo(response.getString("message"));
                    // Reading stops at the first JSONException. A missing errorCode leaves message
                    // and url unset, and a missing message leaves url unset even when data is
                    // present.
                    if(response.has("data"))  ilegalDrawDirectDTO.setUrl((new JSONObject(response.getString("data"))).getString("url"));
                } catch (JSONException ignored) {

                }
                Message message =Message.obtain();
                message.obj = ilegalDrawDirectDTO;
                message.arg2 = errorCode;

                // Only an errorCode of exactly 100000 reaches onMessageReceived. Any other value,
                // such as the default 0, goes to onMessageError with that code in arg2 and the DTO
                // in obj.
                if(errorCode == 100000) callback.onMessageReceived(message);
                else callback.onMessageError(message);

            }
        });
    }

    /**
     * Requests one page of account detail records. pageno is sent as a string and platform carries
     * the constant "2".
     */
    public static void getRecord(final WithdrawalRecordFragment.RecordCallback callback, String id, String token, int pageno) {
        RequestParams2 params = new RequestParams2();
        params.put("id", id);
        params.put("token", token);
        params.put("pageno", String.valueOf(pageno));
        params.put("platform", "2");
        HttpUtil.postMall("/client/account/detail", params, new JsonResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Log.d(TAG, "-----IncomeService.getRecord onFailure:" + errorResponse);
                Message message =Message.obtain();
                if (errorResponse != null) {
                    try {
                        message.arg2 = errorResponse.getInt("errorCode");
                    } catch (JSONException ignored) {

                    }
                }
                callback.onMessageError(message);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.d(TAG, "-----IncomeService.getRecord onSuccess:" + response);
                try {
                    // The page lives under data; it is re-parsed and mapped to
                    // PageDTO<WithdrawRecordDTO> through parametricType.
                    JSONObject data = new JSONObject(response.getString("data"));
                    PageDTO<WithdrawRecordDTO> pageInfo = jsonHelper.fromJsonType(data.toString(), jsonHelper.parametricType(PageDTO.class, WithdrawRecordDTO.class));
                    Message message =Message.obtain();
                    // A null page or a page whose result is null counts as failure, and the
                    // callback then receives null instead of the Message built above.
                    if (pageInfo != null && pageInfo.getResult() != null) {

                        message.obj = pageInfo;
                        callback.onMessageReceived(message);
                    } else {
                        message.arg1=2;
                        callback.onMessageError(null);
                    }
                }catch (Exception e) {

                    callback.onMessageError(null);
                }
            }
        });
    }

    /**
     * Sends name and ID number under the username and idnum fields. It has no callback, does
     * nothing on failure, and on success only shows a fixed toast through the application context.
     */
    public static void updateUserInfo(String id, String token, String idNum, String name) {
        RequestParams2 params = new RequestParams2();
        params.put("id", id);
        params.put("token", token);
        params.put("username", name);
        params.put("idnum", idNum);
        HttpUtil.postMall("/client/user/updateinfo", params, new JsonResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                ToastUtils.showToast(AppUtils.getContext(), "认证成功");
            }
        });
    }

    /**
     * The only request in this class made with getMall. The income figures come from the data
     * field and are mapped to IncomeDTO.
     */
    public static void getIncome(final MessageHandler callback, String id, String token) {
        RequestParams2 params = new RequestParams2();
        params.put("id", id);
        params.put("token", token);
        HttpUtil.getMall("/client/account/income", params, new JsonResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Log.d(TAG, "-----IncomeService.income onFailure:" + errorResponse);
                Message message = Message.obtain();
                if (errorResponse != null) {
                    try {
                        message.arg2 = errorResponse.getInt("errorCode");
                    } catch (JSONException ignored) {

                    }
                }
                callback.onMessageError(message);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    Log.d(TAG, "-----IncomeService.income onSuccess:" + response);
                    // A missing or non-object data field throws into the catch, which reports
                    // onMessageError(null).
                    JSONObject data = new JSONObject(response.getString("data"));
                    IncomeDTO income = jsonHelper.fromJsonClass(data.toString(), IncomeDTO.class);
                    if (income != null) {
                        Message message =Message.obtain();
                        message.obj = income;
                        callback.onMessageReceived(message);
                    } else {
                        callback.onMessageError(null);
                    }
                }catch (Exception e) {
                    callback.onMessageError(null);
                }
            }
        });
    }

    /**
     * Posts the client version string and maps the data field to NewVersionInfo.
     */
    public static void getVersionInfo(final MessageHandler callback,String id, String token, String version) {
        RequestParams2 params = new RequestParams2();
        params.put("id", id);
        params.put("token", token);
        params.put("version", version);

        HttpUtil.postMall("/client/user/versionmsg", params, new JsonResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Log.d(TAG, "-----IncomeService.getRecord onFailure:" + errorResponse);
                Message message =Message.obtain();
                if (errorResponse != null) {
                    try {
                        message.arg2 = errorResponse.getInt("errorCode");
                    } catch (JSONException ignored) {

                    }
                }
                callback.onMessageError(message);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.d(TAG, "-----IncomeService.getVersionInfo onSuccess:" + response);
                try {
                    // errorCode is read first, so a body lacking it fails into the catch even when
                    // data is valid.
                    int errorCode = response.getInt("errorCode");
                    JSONObject data = new JSONObject(response.getString("data"));
                    NewVersionInfo info = jsonHelper.fromJsonClass(data.toString(), NewVersionInfo.class);
                    Message message =Message.obtain();
                    if (info != null) {
                        message.obj = info;
                        // On this path the errorCode travels in arg1, whereas the failure handler
                        // above puts it in arg2.
                        message.arg1 = errorCode;
                        callback.onMessageReceived(message);
                    } else {
                        DebugLog.log("yyyyy   version data is null");
                        message.arg1=2;
                        callback.onMessageError(null);
                    }
                }catch (Exception e) {
                    DebugLog.log("yyyyy   version data is null exception");
                    callback.onMessageError(null);
                }
            }
        });

    }

    /**
     * Posts id and token and maps the data field to FrozenIncomeDTO.
     */
    public static void getFrozenIncome(final MessageHandler callback, String id, String token) {
        RequestParams2 params = new RequestParams2();
        params.put("id", id );
        params.put("token", token);
        HttpUtil.postMall("/client/account/frozen", params, new JsonResponseHandler() {

            // HTTP failures reach no callback here, so a caller gets no answer in that case.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    Log.d(TAG, "-----IncomeService.income onSuccess:" + response);
                    JSONObject data = new JSONObject(response.getString("data"));
                    FrozenIncomeDTO income = jsonHelper.fromJsonClass(data.toString(), FrozenIncomeDTO.class);
                    // A null mapping result also calls nothing; only an exception while parsing
                    // reaches onMessageError(null).
                    if (income != null) {
                        Message message =Message.obtain();
                        message.obj = income;
                        callback.onMessageReceived(message);
                    }
                }catch (Exception e) {
                    callback.onMessageError(null);
                }
            }
        });
    }
}
