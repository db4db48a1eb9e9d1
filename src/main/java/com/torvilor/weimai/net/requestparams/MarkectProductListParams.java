/*
 * Holds search and paging values with a getter and setter for each: keyword, sort field, class and
 * group filters, wholesale flag, page and page size. It also holds sign, sign type, source and app
 * version. num starts at 20, page at 1 and version at the app's version name.
 */
package com.torvilor.weimai.net.requestparams;

import com.torvilor.weimai.anotation.HttpParam;
import com.torvilor.weimai.util.AppUtils;

public class MarkectProductListParams extends BaseRequestParams {
	private String sign_type;
	private String sign;
	private String source;
	/**
	 * Read from AppUtils when the object is built, not when it is sent.
	 */
	private String version=AppUtils.getVersionName(AppUtils.getContext());
	private Integer num=20;
	private Integer page=1;
	private Integer group_id;
	/**
	 * A primitive int, so it is 0 rather than null when never set.
	 */
	@HttpParam("is_wholesale")
	private int isWholesale;
	
	private Integer class_id;
	/**
	 * 按最新：pub_time  按价格：price,按销量：salesCount
	 */
	private String orderby;
	/**
	 * 搜索关键词
	 */
	private String keyword;
	public Integer getClass_id() {
		return class_id;
	}

	public Integer getGroup_id() {
		return group_id;
	}
	
	
	public int getIsWholesale() {
		return isWholesale;
	}


	public String getKeyword() {
		return keyword;
	}

	public Integer getNum() {
		return num;
	}

	public String getOrderby() {
		return orderby;
	}

	public Integer getPage() {
		return page;
	}

	/**
	 * Returns the sign field declared in this class; setSign below writes the same field.
	 */
	@Override
	public String getSign() {
		return sign;
	}

	public String getSign_type() {
		return sign_type;
	}

	@Override
	public String getSource() {
		return source;
	}

	public String getVersion() {
		return version;
	}

	public void setClass_id(Integer class_id) {
		this.class_id = class_id;
	}

	public void setGroup_id(Integer group_id) {
		this.group_id = group_id;
	}

	public void setIsWholesale(int isWholesale) {
		this.isWholesale = isWholesale;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public void setNum(Integer num) {
		this.num = num;
	}

	public void setOrderby(String orderby) {
		this.orderby = orderby;
	}

	public void setPage(Integer page) {
		this.page = page;
	}

	@Override
	public void setSign(String sign) {
		this.sign = sign;
	}

	public void setSign_type(String sign_type) {
		this.sign_type = sign_type;
	}

	@Override
	public void setSource(String source) {
		this.source = source;
	}

	public void setVersion(String version) {
		this.version = version;
	}



	
	
}
