package com.torvilor.weimai.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class ItemAgent implements Serializable {
	@JsonProperty("product_id")
	private long id;
	private String imgs;
	@JsonProperty("title")
	private String itemname;
	@JsonProperty("fsprice")
	private double price;
	@JsonProperty("c_product_url")
	private String productUrl;
	@JsonProperty("profit_price")
	private double profit;
	@JsonProperty("sell_num")
	private int sales;
	@JsonProperty("cuser_num")
	private int seller;

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ItemAgent other = (ItemAgent) obj;
		if (id != other.id)
			return false;
		return true;
	}

	/**
	 * @return the id
	 */
	public long getId() {
		return id;
	}

	/**
	 * @return the imgs
	 */
	public String getImgs() {
		return imgs;
	}

	/**
	 * @return the itemname
	 */
	public String getItemname() {
		return itemname;
	}

	public double getPrice() {
		return price;
	}

	public String getProductUrl() {
		return productUrl;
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
	 * @return the seller
	 */
	public int getSeller() {
		return seller;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (int) (id ^ (id >>> 32));
		return result;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(long id) {
		this.id = id;
	}

	/**
	 * @param imgs
	 *            the imgs to set
	 */
	public void setImgs(String imgs) {
		this.imgs = imgs;
	}

	/**
	 * @param itemname
	 *            the itemname to set
	 */
	public void setItemname(String itemname) {
		this.itemname = itemname;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public void setProductUrl(String productUrl) {
		this.productUrl = productUrl;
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
	 * @param seller
	 *            the seller to set
	 */
	public void setSeller(int seller) {
		this.seller = seller;
	}
}
