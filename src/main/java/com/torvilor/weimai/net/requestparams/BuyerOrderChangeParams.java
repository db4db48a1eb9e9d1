/*
 * Holds an order id as a Long and a type that defaults to 2, with getters and setters.
 */
package com.torvilor.weimai.net.requestparams;

public class BuyerOrderChangeParams extends BaseRequestParams {
	private Long oid;
	private Integer type=2;
	public Long getOid() {
		return oid;
	}
	public Integer getType() {
		return type;
	}
	public void setOid(Long oid) {
		this.oid = oid;
	}
	public void setType(Integer type) {
		this.type = type;
	}
	


}
