/*
 * Sends only the top-level category id f_id; omitted while unset.
 */
package com.torvilor.weimai.net.requestparams;

public class CateContentParams extends BaseRequestParams {
	// 一级分类id
	private Integer f_id;

	public void setF_id(int f_id) {
		this.f_id = f_id;
	}
}
