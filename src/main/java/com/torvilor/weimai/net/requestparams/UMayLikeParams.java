/*
 * Page number and page size count; fields left unset are left out of the request.
 */
package com.torvilor.weimai.net.requestparams;

public class UMayLikeParams extends BaseRequestParams {
	private Integer page;
	// 每页条数
	private Integer count;

	public void setPage(int page) {
		this.page = page;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
