/*
 * Holds an item id and a platform number that defaults to 2, each with a getter and setter; itemid
 * stays null until set.
 */
package com.torvilor.weimai.net.requestparams;

public class BDetailParams extends BaseRequestParams{
	private Integer itemid;
	private Integer platform=2;
	public Integer getItemid() {
		return itemid;
	}
	public Integer getPlatform() {
		return platform;
	}
	public void setItemid(Integer itemid) {
		this.itemid = itemid;
	}
	public void setPlatform(Integer platform) {
		this.platform = platform;
	}
	
}
