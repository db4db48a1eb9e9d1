/*
 * Holds a feedback submission as free text, an image path, device, OS and app version strings, an
 * others_question value and a weiboid. Each has a getter and setter and no default, so unset
 * fields stay null.
 */
package com.torvilor.weimai.net.requestparams;

public class AddFeedBack5Params extends BaseRequestParams {

	private String device_version;
	private String img_path;
	private String os_version;
	/**
	 * The only numeric field; as an Integer it stays null rather than 0 until set.
	 */
	private Integer others_question;
	private String text;
	private String version;
	private String weiboid; 
	
	public String getDevice_version() {
		return device_version;
	}
	public String getImg_path() {
		return img_path;
	}
	public String getOs_version() {
		return os_version;
	}
	public Integer getOthers_question() {
		return others_question;
	}
	public String getText() {
		return text;
	}
	
	public String getVersion() {
		return version;
	}
	public String getWeiboid() {
		return weiboid;
	}
	public void setDevice_version(String device_version) {
		this.device_version = device_version;
	}
	public void setImg_path(String img_path) {
		this.img_path = img_path;
	}
	public void setOs_version(String os_version) {
		this.os_version = os_version;
	}
	
	public void setOthers_question(Integer others_question) {
		this.others_question = others_question;
	}
	public void setText(String text) {
		this.text = text;
	}
	
	public void setVersion(String version) {
		this.version = version;
	}
	public void setWeiboid(String weiboid) {
		this.weiboid = weiboid;
	}
	
	
}
