/*
 * Holds a refund request with getters and setters and no defaults: order id, reason and type
 * codes, amount, remark and picture list.
 */
package com.torvilor.weimai.net.requestparams;

public class DrawbackApplyParams extends BaseRequestParams {
	/**
	 * 原始订单id
	 */
	private String oid;
	/**
	 * 退款原因  1：收到商品与描述不符；2：收到商品、包裹或商品标签破损；3：商品错发\漏发无法安排发货；
	 *4：协商一致同意退款；5：没有收到货；6：出现质量问题；7：商品是假货；8：其他
	 */
	private Integer reason;
	/**
	 * 1==退款   ，2==退货退款
	 */
	private Integer type;
	/**
	 * 退款金额
	 */
	private String total_fee;
	/**
	 * 退款说明
	 */
	private String remark;
	/**
	 * 凭证图片，支持多张图，用逗号分割
	 */
	private String apply_pics;
	public String getApply_pics() {
		return apply_pics;
	}
	public String getOid() {
		return oid;
	}
	public Integer getReason() {
		return reason;
	}
	public String getRemark() {
		return remark;
	}
	public String getTotal_fee() {
		return total_fee;
	}
	public Integer getType() {
		return type;
	}
	public void setApply_pics(String apply_pics) {
		this.apply_pics = apply_pics;
	}
	public void setOid(String oid) {
		this.oid = oid;
	}
	/**
	 * Any Integer is accepted; the reason codes listed above are not checked.
	 */
	public void setReason(Integer reason) {
		this.reason = reason;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	/**
	 * The amount is kept as a String, so no numeric parsing or rounding happens here.
	 */
	public void setTotal_fee(String total_fee) {
		this.total_fee = total_fee;
	}
	public void setType(Integer type) {
		this.type = type;
	}
	
	
}
