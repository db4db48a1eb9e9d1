/*
 * Holds two Integer fields with getters and setters. Neither has a default, and nothing here
 * enforces that pid is set when the comment above requires it.
 */
package com.torvilor.weimai.net.requestparams;

public class BuyerSkuParams extends BaseRequestParams {
//			请求参数
//	商品pid
//	pid
//			当is_single_buy=0时，本参数必须
//	商品id
//	is_single_buy
//			是否是多sku商品
//	0：否          1：是
	private Integer is_single_buy;
	private Integer pid;
	public Integer getIs_single_buy() {
		return is_single_buy;
	}
	public Integer getPid() {
		return pid;
	}
	public void setIs_single_buy(Integer is_single_buy) {
		this.is_single_buy = is_single_buy;
	}
	public void setPid(Integer pid) {
		this.pid = pid;
	}
	
}
