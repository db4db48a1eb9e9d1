/*
 * Maps numeric API result codes to constants with localized message text, which each constant
 * reads from a string resource while the enum class loads. The static block then indexes every
 * text by code; code2ErrorCode scans for the matching constant and falls back to UNKNOWN, while
 * getErrorMsg returns text only.
 */
package com.torvilor.weimai.net.result;

import android.util.SparseArray;

import com.torvilor.weimai.R;
import com.torvilor.weimai.util.AppUtils;

/**
 * api调用错误对应的错误码描述信息
 *
 */
public enum ErrorCode {
	/**
	 * 非正式定义的错误code
	 */
	ILLEGAL_JSON(-2,R.string.err_illegal_json),
	UNKNOWN(-1,R.string.err_unknown_error),
	
	/**
     * 用户不存在
     */
    USER_NOT_EXIST(10001,R.string.err_user_not_exist),
	/**
	 * 密码错误
	 */
	INVALID_PASSWORD(10002,R.string.err_invalid_pwd),
	/**
	 * 手机号码格式错误
	 */
	ILLEGAL_PHONE(10004,R.string.err_illegal_phone),
	/**
	 * 昵称已被占用
	 */
	NICK_REUSE(10005,R.string.err_nick_reuse),
	/**
	 * 验证信息错误
	 */
	TOKEN_ERROR(10008,R.string.err_token_error),
	/**
	 * 用户未绑定，请绑定以后在进行操作
	 */
	ACCOUNT_UNBIND(10033,R.string.err_account_unbind),
	/**
	 * 账号被别人绑定
	 */
	ACCOUNT_BINDBYOTHER(10035,R.string.err_account_bind_by_other),
	
	/**
	 * 用户未激活
	 */
	USER_NOT_ACITVE(10036,R.string.err_user_not_active),
	
	
	SUCCESS(100000,R.string.err_success),
	SYSTEM_ERROR(100001,R.string.err_system_error),
	MISS_PARAMS(100002,R.string.err_miss_param),
	INVALID_PARAMS(100003,R.string.err_invalid_param),
	/**
	 * sign签名错误
	 */
	SIGN_ERROR(100004,R.string.err_sign_error),
	/**
	 * 通用错误信息
	 */
	FAILED(220001,R.string.err_failed),
	INVALID_SIGN(220004,R.string.err_invalid_sign),
	;
	
    private static SparseArray<String> code2MsgMap;
    
    static {
    	// Runs after all constants exist, since enum constants initialize before later static
    	// blocks; the map is filled once, so later setCode or setMsg calls do not change what
    	// getErrorMsg returns.
    	code2MsgMap = new SparseArray<String>();
		for (ErrorCode code:values()) {
			code2MsgMap.put(code.getCode(), code.getMsg());
		}
	} 
    
	/**
	 * 错误码
	 */
	int errCode;
	/**
	 * 错误码描述信息
	 */
	String msg;
	
	ErrorCode(int code, int msgResId) {
		this.errCode = code;
		// AppUtils.getContext() must be ready before ErrorCode is first used, because every
		// constant resolves its text here during class loading.
		this.msg = AppUtils.getContext().getString(msgResId);
	}
	
	
	public static ErrorCode code2ErrorCode(int code) {
		for (ErrorCode errorCode:values()) {
			if (errorCode.getCode() == code) {
				return errorCode;
			}
		}
		return UNKNOWN;
	}
	
	public static String getErrorMsg(int code) {
		// Returns null for a code with no constant, whereas code2ErrorCode falls back to UNKNOWN.
		return code2MsgMap.get(code);
	}
	
	public static String getErrorMsg(ErrorCode code) {
		return code2MsgMap.get(code.getCode());
	}
	
	ErrorCode(int code, String msg) {
		this.errCode = code;
		this.msg = msg;
	}
	public int getCode() {
		return errCode;
	}

	public String getMsg() {
		return msg;
	}

	public void setCode(int code) {
		this.errCode = code;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
	
	
	
}
