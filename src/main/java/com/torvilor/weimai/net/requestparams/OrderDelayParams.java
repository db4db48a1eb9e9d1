/*
 * Holds two order ids of different types, oid as Integer and orderid as String, with getters and
 * setters and no defaults.
 */
package com.torvilor.weimai.net.requestparams;

public class OrderDelayParams extends BaseRequestParams {
	/**
	 * 子订单id
	 */
    private Integer oid;
	/**
	 * 父订单id
	 */
    private String orderid;
	public Integer getOid() {
		return oid;
	}
	public String getOrderid() {
		return orderid;
	}
	public void setOid(Integer oid) {
		this.oid = oid;
	}
	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}
    
}
