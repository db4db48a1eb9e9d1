/*
 * Holds one String, itemids, with a getter and setter; the caller joins the ids before setting it.
 */
package com.torvilor.weimai.net.requestparams;

public class ProductBatOfflineParams extends BaseRequestParams{

//	itemids (商品id,多个商品之间以 -分割)
	private String itemids;

	public String getItemids() {
		return itemids;
	}

	public void setItemids(String itemids) {
		this.itemids = itemids;
	}
	
}
