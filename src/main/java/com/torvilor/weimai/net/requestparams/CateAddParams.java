/*
 * Holds an item id, a group id and an add-or-remove type with getters and setters.
 */
package com.torvilor.weimai.net.requestparams;

public class CateAddParams extends BaseRequestParams{

//	itemid     添加的商品id
//	groupid    分类ID
//	type       类型（0：增加，1：减少）
	private Integer itemid;
	/**
	 * groupid is a String, while itemid and type are Integer.
	 */
	private String groupid;
	private Integer type;

	
	public String getGroupid() {
		return groupid;
	}
	
	public Integer getItemid() {
		return itemid;
	}

	public Integer getType() {
		return type;
	}

	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}

	public void setItemid(Integer itemid) {
		this.itemid = itemid;
	}

	public void setType(Integer type) {
		this.type = type;
	}
	

}
