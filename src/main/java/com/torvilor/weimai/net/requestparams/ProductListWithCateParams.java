/*
 * Holds paging values plus an is_out flag and a group id, each with a getter and setter. num
 * defaults to 20 and page to 1, while is_out and groupid stay null until set.
 */
package com.torvilor.weimai.net.requestparams;

public class ProductListWithCateParams extends BaseRequestParams {
	private Integer num = 20;
	/**
	 * 页码
	 */
	private Integer page = 1;

	/**
	 * 0：普通商品，1：代销商品	
	 */
	private Integer is_out;
	private Integer groupid;

	public Integer getGroupid() {
		return groupid;
	}

	public Integer getIs_out() {
		return is_out;
	}

	public Integer getNum() {
		return num;
	}

	public Integer getPage() {
		return page;
	}

	public void setGroupid(Integer groupid) {
		this.groupid = groupid;
	}

	public void setIs_out(Integer is_out) {
		this.is_out = is_out;
	}

	public void setNum(Integer num) {
		this.num = num;
	}

	public void setPage(Integer page) {
		this.page = page;
	}

}
