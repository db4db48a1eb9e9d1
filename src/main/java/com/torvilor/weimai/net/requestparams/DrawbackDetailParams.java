/*
 * Holds two String ids, refund_id and oid, with getters and setters; both stay null until set.
 */
package com.torvilor.weimai.net.requestparams;

public class DrawbackDetailParams extends BaseRequestParams{

//	调用此方法必须带上以下参数：
//	refund_id
//			退款id
//	oid
//			订单号(父id)
	private String refund_id;
	private String oid;
	public String getOid() {
		return oid;
	}
	public String getRefund_id() {
		return refund_id;
	}
	public void setOid(String oid) {
		this.oid = oid;
	}
	public void setRefund_id(String refund_id) {
		this.refund_id = refund_id;
	}

}
