/*
 * Filters for the paged favorites list: type, my_type, page and keyword, each sent under its field
 * name only once it has been set.
 */
package com.torvilor.weimai.net.requestparams;

public class FavListParams extends BaseRequestParams {
	// 1:商品 2:商家
	private Integer type;
	private Integer my_type;
	private Integer page;
	// 搜索关键词
	private String keyword;

	public void setType(int type) {
		this.type = type;
	}

	public void setMy_type(int my_type) {
		this.my_type = my_type;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
}
