/*
 * Holds an order id, a type and a cancel reason with getters and setters. oid and type are
 * primitive ints, so they are 0 until set, while cancel_reason stays null.
 */
package com.torvilor.weimai.net.requestparams;

public class OrderCancelParams extends BaseRequestParams {
	private int oid;
	private int type;
	private String cancel_reason;
	public String getCancel_reason() {
		return cancel_reason;
	}
	public int getOid() {
		return oid;
	}
	public int getType() {
		return type;
	}
	public void setCancel_reason(String cancel_reason) {
		this.cancel_reason = cancel_reason;
	}
	public void setOid(int oid) {
		this.oid = oid;
	}
	public void setType(int type) {
		this.type = type;
	}
	

}
