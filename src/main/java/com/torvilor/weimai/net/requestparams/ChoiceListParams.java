/*
 * Chooses which featured area to list by type; omitted while unset.
 */
package com.torvilor.weimai.net.requestparams;

public class ChoiceListParams extends BaseRequestParams {
	// 精选区 1/2
	private Integer type;

	public void setType(int type) {
		this.type = type;
	}
}
