/*
 * Carries only the phone number, sent as mobilenum.
 */
package com.torvilor.weimai.net.requestparams;

public class SendCodeParams extends BaseRequestParams {
	// 手机号
	private String mobilenum;

	public void setMobilenum(String mobilenum) {
		this.mobilenum = mobilenum;
	}
}
