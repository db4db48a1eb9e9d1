/*
 * Same shape as ListDataResult, but the list is kept in a field named result, which is null until
 * setResult is called.
 */
package com.torvilor.weimai.net.result;

import java.util.List;

/**
 * 列表放在result字段中的返回数据
 */
public class ResultDataResult<T> extends BaseApiResult {

	private static final long serialVersionUID = -4402376150870217805L;

	private List<T> result;

	public List<T> getResult() {
		return result;
	}

	public void setResult(List<T> result) {
		this.result = result;
	}

}
