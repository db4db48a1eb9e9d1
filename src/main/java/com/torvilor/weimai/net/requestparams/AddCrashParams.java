/*
 * Carries a crash text plus phone network, OS and model details, all as String fields with getters
 * and setters.
 */
package com.torvilor.weimai.net.requestparams;

public class AddCrashParams extends BaseRequestParams {

	private String string_crash;
	/**
	 * Defaults to the literal android. setPlatform can overwrite it, and passing null there leaves
	 * the field null.
	 */
	private String platform = "android";
	private String phone_network;
	private String phone_os;
	private String phone_type;
	public String getPhone_network() {
		return phone_network;
	}

	public String getPhone_os() {
		return phone_os;
	}

	public String getPhone_type() {
		return phone_type;
	}

	public String getPlatform() {
		return platform;
	}

	public String getString_crash() {
		return string_crash;
	}

	public void setPhone_network(String phone_network) {
		this.phone_network = phone_network;
	}

	public void setPhone_os(String phone_os) {
		this.phone_os = phone_os;
	}

	public void setPhone_type(String phone_type) {
		this.phone_type = phone_type;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void setString_crash(String string_crash) {
		this.string_crash = string_crash;
	}

	
}
