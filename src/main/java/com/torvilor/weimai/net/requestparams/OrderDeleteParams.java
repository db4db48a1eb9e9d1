/*
 * Holds an order id and an order type, both Integer, with getters and setters and no defaults.
 */
package com.torvilor.weimai.net.requestparams;

import com.torvilor.weimai.anotation.HttpParam;

public class OrderDeleteParams extends BaseRequestParams {
	/**
	 *  子订单id
	 */
	private Integer oid;
	/**
	 * 0:删除主订单，1：删除子订单
	 */
	@HttpParam("order_type")
	private Integer ordertype;
	public Integer getOid() {
		return oid;
	}
	public Integer getOrdertype() {
		return ordertype;
	}
	public void setOid(Integer oid) {
		this.oid = oid;
	}
	/**
	 * The Java field is ordertype, but its HttpParam value is order_type.
	 */
	public void setOrdertype(Integer ordertype) {
		this.ordertype = ordertype;
	}
	

}
