/*
 * Holds shipping details as five String fields with getters and setters: order id, carrier,
 * tracking number, picture list and remark.
 */
package com.torvilor.weimai.net.requestparams;

public class DrawbackAddexpressParams extends BaseRequestParams{

//	oid
//			父订单id
	private String oid;
//	express
//			快递公司
	private String express;
//	express_num
//			快递单号
	private String express_num;
//	express_pics
//			快递单据图片 支持多张图，用逗号分隔
	private String express_pics;
//	express_remark
//			快递说明
	private String express_remark;
	public String getExpress() {
		return express;
	}
	public String getExpress_num() {
		return express_num;
	}
	public String getExpress_pics() {
		return express_pics;
	}
	public String getExpress_remark() {
		return express_remark;
	}
	public String getOid() {
		return oid;
	}
	public void setExpress(String express) {
		this.express = express;
	}
	public void setExpress_num(String express_num) {
		this.express_num = express_num;
	}
	/**
	 * Takes the picture list as one already joined String. No splitting or joining happens here,
	 * so the caller builds the comma-separated form.
	 */
	public void setExpress_pics(String express_pics) {
		this.express_pics = express_pics;
	}
	public void setExpress_remark(String express_remark) {
		this.express_remark = express_remark;
	}
	public void setOid(String oid) {
		this.oid = oid;
	}
	
}
