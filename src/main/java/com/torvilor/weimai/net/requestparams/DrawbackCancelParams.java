/*
 * Carries only the order number oid, sent under that name.
 */
package com.torvilor.weimai.net.requestparams;

public class DrawbackCancelParams extends BaseRequestParams {
	// 订单号
	private String oid;

	public void setOid(String oid) {
		this.oid = oid;
	}
}
