/*
 * Adds a typed list field named list to code and msg; the list stays null until setList is called.
 */
package com.torvilor.weimai.net.result;

import java.util.List;

/**
 * 列表返回结果: code + msg + list
 */
public class ListDataResult<T> extends BaseApiResult {

	private static final long serialVersionUID = 6907254310877412339L;

	private List<T> list;

	public List<T> getList() {
		return list;
	}

	public void setList(List<T> list) {
		this.list = list;
	}

}
