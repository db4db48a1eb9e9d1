/*
 * Holds eight Integer fields describing a purchase with getters and setters: user, product, count,
 * sku, buy mode, group and mall ids.
 */
package com.torvilor.weimai.net.requestparams;

public class ConfirmMorderParams extends BaseRequestParams {
	 /**
	 * 是否是从购物车提交订单 0==购买，1==购物车购买
	 */
	private Integer c_userid=0;
	private Integer wm_uid;
	private Integer product_id;
	/**
	 * No default and no lower bound here, so a zero or negative count passes through unchanged.
	 */
	private Integer buy_count;
	private Integer skuid;
	/**
	 * 0：单独购买，1：拼团购买
	 */
	private Integer is_single_buy;
	/**
	 * 拼团id
	 */
	private Integer groupon_id;
	/**
	 * 商城id
	 */
	private Integer mid;

	public Integer getBuy_count() {
		return buy_count;
	}

	public Integer getC_userid() {
		return c_userid;
	}

	public Integer getGroupon_id() {
		return groupon_id;
	}

	public Integer getIs_single_buy() {
		return is_single_buy;
	}

	public Integer getMid() {
		return mid;
	}

	public Integer getProduct_id() {
		return product_id;
	}

	public Integer getSkuid() {
		return skuid;
	}

	public Integer getWm_uid() {
		return wm_uid;
	}

	public void setBuy_count(Integer buy_count) {
		this.buy_count = buy_count;
	}

	public void setC_userid(Integer c_userid) {
		this.c_userid = c_userid;
	}

	public void setGroupon_id(Integer groupon_id) {
		this.groupon_id = groupon_id;
	}

	public void setIs_single_buy(Integer is_single_buy) {
		this.is_single_buy = is_single_buy;
	}

	public void setMid(Integer mid) {
		this.mid = mid;
	}

	public void setProduct_id(Integer product_id) {
		this.product_id = product_id;
	}

	public void setSkuid(Integer skuid) {
		this.skuid = skuid;
	}

	public void setWm_uid(Integer wm_uid) {
		this.wm_uid = wm_uid;
	}

	 
}
