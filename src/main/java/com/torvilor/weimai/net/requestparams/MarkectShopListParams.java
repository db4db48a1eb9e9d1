/*
 * Page number and search keyword for the shop list; fields that are not set are not sent.
 */
package com.torvilor.weimai.net.requestparams;

public class MarkectShopListParams extends BaseRequestParams {
	private Integer page;
	// 搜索关键词
	private String keyword;

	public void setPage(int page) {
		this.page = page;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
}
