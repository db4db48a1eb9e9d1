/*
 * A result with a second error scheme: errorCode, message and a boolean result sit beside the
 * inherited code and msg. isSuccess checks only code and ignores errorCode and result.
 */
package com.torvilor.weimai.net.result;

/**
 * 小精灵服务(短信验证码等)返回结果: 除code/msg外还带errorCode、message、result
 */
public class WeimaiApiResult extends BaseApiResult {

	private static final long serialVersionUID = 2375160903124785341L;

	private int errorCode;

	private String message;

	private boolean result;

	public int getErrorCode() {
		return errorCode;
	}

	public String getMessage() {
		return message;
	}

	public boolean getResult() {
		return result;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setResult(boolean result) {
		this.result = result;
	}

}
