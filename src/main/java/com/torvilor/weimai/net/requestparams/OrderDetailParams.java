/*
 * Holds an order id, an order type and a mall id with getters and setters. oid and order_type are
 * Integer, mid is a String, and none has a default.
 */
package com.torvilor.weimai.net.requestparams;

public class OrderDetailParams extends BaseRequestParams {
	//调用此方法必须带上以下参数(参考订单列表)：
	//oid(子订单id)
	private Integer oid;
	//order_type(当oid非0时，必须传(0<uid<1000), 0:主订单, 1:子订单)
	private Integer order_type;
	//mid(商城id)
	private String mid;
	public String getMid() {
		return mid;
	}
	public Integer getOid() {
		return oid;
	}
	public Integer getOrder_type() {
		return order_type;
	}
	public void setMid(String mid) {
		this.mid = mid;
	}
	public void setOid(Integer oid) {
		this.oid = oid;
	}
	public void setOrder_type(Integer order_type) {
		this.order_type = order_type;
	}
	

}
