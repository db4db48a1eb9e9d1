/*
 * Carries only the id of the address to delete, sent as addr_id, and omitted while null.
 */
package com.torvilor.weimai.net.requestparams;

import com.torvilor.weimai.anotation.HttpParam;

public class AddressDeleteParams extends BaseRequestParams {
	// 要删除的地址id
	@HttpParam("addr_id")
	private Integer addressId;

	public void setAddressId(int addressId) {
		this.addressId = addressId;
	}
}
