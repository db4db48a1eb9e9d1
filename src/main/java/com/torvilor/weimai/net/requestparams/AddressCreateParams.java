/*
 * Parameters for creating a shipping address. BaseRequestParams.getParamsMap sends each field that
 * has been set under its own name, except isDefault, which is sent as is_default.
 */
package com.torvilor.weimai.net.requestparams;

import com.torvilor.weimai.anotation.HttpParam;

public class AddressCreateParams extends BaseRequestParams {
	// 收货人
	private String name;
	// 手机号
	private String mobile;
	private String province;
	private String city;
	private String area;
	// 详细地址
	private String detail;
	// 是否设为默认地址 1:是 0:否
	@HttpParam("is_default")
	private Integer isDefault;

	public void setName(String name) {
		this.name = name;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	/**
	 * The int is boxed into the Integer field; until this is called the field stays null and is
	 * not sent at all.
	 */
	public void setIsDefault(int isDefault) {
		this.isDefault = isDefault;
	}
}
