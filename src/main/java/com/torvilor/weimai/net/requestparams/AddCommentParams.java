/*
 * Holds the fields of a comment submission as nullable Integer and String values with plain
 * getters and setters; any field left unset stays null.
 */
package com.torvilor.weimai.net.requestparams;

public class AddCommentParams extends BaseRequestParams{
//	 * oid（订单号）
//	 * pid
//			评论商品时带上此参数
//			商品id
//	comment     评论内容
//	type    评分等级（1:中差评，2：好评）
//	service_score (卖家服务态度评分1-5分)
//	delivery_score（物流评分）
//	desc_score（宝贝质量评分）
//	imgs（商品评论图片，最多3张）
	private String oid;
	private Integer pid;
	private String comment;
	/**
	 * type is not checked against the two levels listed above; any Integer is kept as given.
	 */
	private Integer type;
	/**
	 * The three scores are stored as given, and the 1-5 range in the list above is not checked
	 * here.
	 */
	private Integer service_score;
	private Integer delivery_score;
	private Integer desc_score;
	private String imgs;
	/**
	 * order_type is not in the field list above; it is stored unchanged.
	 */
	private Integer order_type;
	public String getComment() {
		return comment;
	}
	public Integer getDelivery_score() {
		return delivery_score;
	}
	public Integer getDesc_score() {
		return desc_score;
	}
	public String getImgs() {
		return imgs;
	}
	public String getOid() {
		return oid;
	}
	public Integer getOrder_type() {
		return order_type;
	}
	public Integer getPid() {
		return pid;
	}
	public Integer getService_score() {
		return service_score;
	}
	public Integer getType() {
		return type;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}
	public void setDelivery_score(Integer delivery_score) {
		this.delivery_score = delivery_score;
	}
	public void setDesc_score(Integer desc_score) {
		this.desc_score = desc_score;
	}
	public void setImgs(String imgs) {
		this.imgs = imgs;
	}
	public void setOid(String oid) {
		this.oid = oid;
	}
	public void setOrder_type(Integer order_type) {
		this.order_type = order_type;
	}
	public void setPid(Integer pid) {
		this.pid = pid;
	}
	public void setService_score(Integer service_score) {
		this.service_score = service_score;
	}
	public void setType(Integer type) {
		this.type = type;
	}
	
}
