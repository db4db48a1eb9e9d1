/*
 * Mutable bean pairing a consignee with a mobile number, a count and a total price. All four
 * fields use wrapper types, so each getter returns null until its setter has been called.
 */
package com.torvilor.weimai.model;

public class Customer {
	private String consignee;
	private Long mobilenum;
	private Integer count;
	private Double totalprice;

	public String getConsignee() {
		return consignee;
	}

	public Integer getCount() {
		return count;
	}

	public Long getMobilenum() {
		return mobilenum;
	}

	public Double getTotalprice() {
		return totalprice;
	}

	public void setConsignee(String consignee) {
		this.consignee = consignee;
	}

	public void setCount(Integer count) {
		this.count = count;
	}

	public void setMobilenum(Long mobilenum) {
		this.mobilenum = mobilenum;
	}

	public void setTotalprice(Double totalprice) {
		this.totalprice = totalprice;
	}
}
