/*
 * Carries the groupid of the category to delete; omitted while unset.
 */
package com.torvilor.weimai.net.requestparams;

public class CateDelParams extends BaseRequestParams {
	// 分类ID
	private Integer groupid;

	public void setGroupid(int groupid) {
		this.groupid = groupid;
	}
}
