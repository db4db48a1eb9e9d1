package com.torvilor.weimai.net.requestparams;

public class WholesaleProductsParams extends BaseRequestParams {
	// 列表类型
	private Integer type;
	private Integer page;

	public void setType(int type) {
		this.type = type;
	}

	public void setPage(int page) {
		this.page = page;
	}
}
