/*
 * Holds a pid that starts at -1 and paging values that start at page 1 with 10 per page, each with
 * a getter and setter.
 */
package com.torvilor.weimai.net.requestparams;

public class CommentListParams extends BaseRequestParams {
	private Integer pid=-1;
	private Integer page=1;
	private Integer page_num=10;
	public Integer getPage() {
		return page;
	}
	public Integer getPage_num() {
		return page_num;
	}
	public Integer getPid() {
		return pid;
	}
	public void setPage(Integer page) {
		this.page = page;
	}
	public void setPage_num(Integer page_num) {
		this.page_num = page_num;
	}
	public void setPid(Integer pid) {
		this.pid = pid;
	}
	

}
