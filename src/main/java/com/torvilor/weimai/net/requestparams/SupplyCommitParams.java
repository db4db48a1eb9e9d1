/*
 * Collects a supplier application form: contact name, phone, company or shop name, supplier and
 * source type codes, and a free-text desc. Every field starts null and the setters accept
 * anything, so the 1–4 and 1–2 code ranges noted below are not enforced here.
 */
package com.torvilor.weimai.net.requestparams;

public class SupplyCommitParams extends BaseRequestParams {

	private String name ; //联系人
//	mobilenum      是                 联系方式
//	e_name         否                 公司名称或者淘宝/天猫店铺名称
//	supplier_type  是                 1=批发市场，2=档口，3=淘宝/天猫，4=其他
//	from_type      是                 1=点击商家代理，2=点击招募商家
	private String mobilenum;
	private String e_name;
	private Integer supplier_type;
	private Integer from_type;
	/**
	 * Free-text description; unlike the other fields it has no note giving its meaning or whether
	 * it is required.
	 */
	private String desc;
	
	public String getDesc() {
		return desc;
	}


	public String getE_name() {
		return e_name;
	}


	public Integer getFrom_type() {
		return from_type;
	}


	public String getMobilenum() {
		return mobilenum;
	}


	public String getName() {
		return name;
	}


	public Integer getSupplier_type() {
		return supplier_type;
	}


	public void setDesc(String desc) {
		this.desc = desc;
	}


	public void setE_name(String e_name) {
		this.e_name = e_name;
	}


	public void setFrom_type(Integer from_type) {
		this.from_type = from_type;
	}


	public void setMobilenum(String mobilenum) {
		this.mobilenum = mobilenum;
	}


	public void setName(String name) {
		this.name = name;
	}


	public void setSupplier_type(Integer supplier_type) {
		this.supplier_type = supplier_type;
	}
	

	
	

}
