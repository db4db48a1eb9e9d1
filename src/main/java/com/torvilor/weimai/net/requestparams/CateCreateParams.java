/*
 * Carries the new category name; a null name is left out.
 */
package com.torvilor.weimai.net.requestparams;

public class CateCreateParams extends BaseRequestParams {
	// 分类名称
	private String name;

	public void setName(String name) {
		this.name = name;
	}
}
