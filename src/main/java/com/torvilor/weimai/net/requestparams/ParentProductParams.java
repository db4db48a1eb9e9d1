/*
 * Carries one product_id string, sent under that name once set.
 */
package com.torvilor.weimai.net.requestparams;

public class ParentProductParams extends BaseRequestParams {
	// 商品id
	private String product_id;

	public void setProduct_id(String product_id) {
		this.product_id = product_id;
	}
}
