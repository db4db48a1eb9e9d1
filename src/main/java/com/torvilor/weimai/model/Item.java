/*
 * Serializable product record that Jackson binds from JSON, with annotations mapping differently
 * named keys onto fields. Identity rests on itemId alone: equals and hashCode read only that
 * field, so two instances with the same id but different prices or names compare equal and
 * collapse into one entry in a hash set. The constructor starts stories as an empty list.
 */
package com.torvilor.weimai.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.torvilor.weimai.dto.StorySummaryDTO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Item implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized instances readable after compatible field changes.
	 */
	private static final long serialVersionUID = 621893017878116887L;
	private String cpid;
	private String description;
	private long etime;
	/**
	 * The JSON key rprice fills fixedPrice; without this annotation Jackson would expect a
	 * fixedPrice key.
	 */
	@JsonProperty("rprice")
	private double fixedPrice;
	private String href;
	private String img;
	/**
	 * The JSON key is_top maps to isTop, an int flag rather than a boolean.
	 */
	@JsonProperty("is_top")
	private int isTop;
	private long itemId;
	private String itemName;
	@JsonProperty("item_url")
	private String itemUrl;
	private String hotline;
	/**
	 * No annotation is needed: the field name and the getIs_groupon/setIs_groupon accessors both
	 * give the property is_groupon.
	 */
	private int is_groupon;
	private double price;
	/**
	 * The JSON key pprice fills profit.
	 */
	@JsonProperty("pprice")
	private double profit;
	private int sales;
	private int state;
	private int stock;
	/**
	 * The JSON key story fills this list of StorySummaryDTO summaries.
	 */
	@JsonProperty("story")
	private List<StorySummaryDTO> stories;
	private int type;
	private double zprice;
	/**
	 * The JSON key sort_weight fills sortWeight.
	 */
	@JsonProperty("sort_weight")
	private long sortWeight;

	/**
	 * Jackson uses this no-argument constructor. Starting with an empty list keeps getStories
	 * non-null when the JSON has no story key.
	 */
	public Item() {
		stories = new ArrayList<StorySummaryDTO>();
	}

	/**
	 * The getClass comparison means a subclass instance never equals a plain Item, even when both
	 * have the same itemId.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Item other = (Item) obj;
		if (itemId != other.itemId)
			return false;
		return true;
	}

	public String getCpid() {
		return cpid;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * @return the etime
	 */
	public long getEtime() {
		return etime;
	}

	/**
	 * @return the fixedPrice
	 */
	public double getFixedPrice() {
		return fixedPrice;
	}

	public String getHotline() {
		return hotline;
	}

	/**
	 * @return the href
	 */
	public String getHref() {
		return href;
	}

	public String getImg() {
		return img;
	}

	public int getIsTop() {
		return isTop;
	}

	/**
	 * @return the is_groupon
	 */
	public int getIs_groupon() {
		return is_groupon;
	}

	public long getItemId() {
		return itemId;
	}

	public String getItemName() {
		return itemName;
	}

	public String getItemUrl() {
		return itemUrl;
	}

	public double getPrice() {
		return price;
	}

	/**
	 * @return the profit
	 */
	public double getProfit() {
		return profit;
	}

	public int getSales() {
		return sales;
	}

	/**
	 * @return the sortWeight
	 */
	public long getSortWeight() {
		return sortWeight;
	}

	public int getState() {
		return state;
	}

	public int getStock() {
		return stock;
	}

	/**
	 * @return the story
	 */
	public List<StorySummaryDTO> getStories() {
		return stories;
	}

	/**
	 * @return the type
	 */
	public int getType() {
		return type;
	}

	/**
	 * @return the zprice
	 */
	public double getZprice() {
		return zprice;
	}

	/**
	 * Folds the 64-bit id into an int: for itemId 5, 5 ^ (5 >>> 32) is 5, so the result is 31 * 1
	 * + 5 = 36. It matches equals because both read only itemId.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (int) (itemId ^ (itemId >>> 32));
		return result;
	}

	public void setCpid(String cpid) {
		this.cpid = cpid;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @param etime
	 *            the etime to set
	 */
	public void setEtime(long etime) {
		this.etime = etime;
	}

	/**
	 * @param fixedPrice
	 *            the fixedPrice to set
	 */
	public void setFixedPrice(double fixedPrice) {
		this.fixedPrice = fixedPrice;
	}

	public void setHotline(String hotline) {
		this.hotline = hotline;
	}

	/**
	 * @param href
	 *            the href to set
	 */
	public void setHref(String href) {
		this.href = href;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public void setIsTop(int isTop) {
		this.isTop = isTop;
	}

	/**
	 * @param is_groupon
	 *            the is_groupon to set
	 */
	public void setIs_groupon(int is_groupon) {
		this.is_groupon = is_groupon;
	}

	public void setItemId(long itemId) {
		this.itemId = itemId;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public void setItemUrl(String itemUrl) {
		this.itemUrl = itemUrl;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	/**
	 * @param profit
	 *            the profit to set
	 */
	public void setProfit(double profit) {
		this.profit = profit;
	}

	public void setSales(int sales) {
		this.sales = sales;
	}

	/**
	 * @param sortWeight
	 *            the sortWeight to set
	 */
	public void setSortWeight(long sortWeight) {
		this.sortWeight = sortWeight;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setStock(int stock) {
		this.stock = stock;
	}

	/**
	 * @param story
	 *            the story to set
	 */
	public void setStories(List<StorySummaryDTO> story) {
		this.stories = story;
	}

	/**
	 * @param type
	 *            the type to set
	 */
	public void setType(int type) {
		this.type = type;
	}

	/**
	 * @param zprice
	 *            the zprice to set
	 */
	public void setZprice(double zprice) {
		this.zprice = zprice;
	}
}
