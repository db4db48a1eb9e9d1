/*
 * Paging and filter parameters for the buyer's order list; each setter boxes its value, and fields
 * left unset are not sent.
 */
package com.torvilor.weimai.net.requestparams;

public class BuyerOrderListParams extends BaseRequestParams {
	private Integer page;
	// 订单状态
	private Integer status;
	// 搜索关键词
	private String keyword;

	public void setPage(int page) {
		this.page = page;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
}
