/*
 * Base of the result types: a numeric code and msg, where isSuccess compares the code with one
 * fixed value.
 */
package com.torvilor.weimai.net.result;

import java.io.Serializable;

/**
 * 接口返回结果的基类: code(100000为成功) + msg
 */
public class BaseApiResult implements Serializable {

	private static final long serialVersionUID = 4715302659310251093L;

	/**
	 * 成功的返回码, 同ErrorCode.SUCCESS
	 */
	private static final int CODE_SUCCESS = 100000;

	private int code;

	private String msg;

	public int getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	/**
	 * Any other code counts as failure, including the default 0 of a result whose code was never
	 * set.
	 */
	public boolean isSuccess() {
		return code == CODE_SUCCESS;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

}
