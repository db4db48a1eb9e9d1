/*
 * Adds a generic data payload to code and msg, with T set by the declared type, e.g.
 * CommonApiResult<CateTopListV5>.
 */
package com.torvilor.weimai.net.result;

/**
 * 带数据的返回结果: code + msg + data
 */
public class CommonApiResult<T> extends BaseApiResult {

	private static final long serialVersionUID = -2861370515907462617L;

	private T data;

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}

}
