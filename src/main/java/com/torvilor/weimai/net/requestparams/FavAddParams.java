/*
 * Adds a favorite: data_id identifies the product or shop, and type says which of the two it is.
 */
package com.torvilor.weimai.net.requestparams;

public class FavAddParams extends BaseRequestParams {
	// 收藏的商品id或商家id
	private Integer data_id;
	// 1:商品 2:商家
	private Integer type;

	public void setData_id(int data_id) {
		this.data_id = data_id;
	}

	public void setType(int type) {
		this.type = type;
	}
}
