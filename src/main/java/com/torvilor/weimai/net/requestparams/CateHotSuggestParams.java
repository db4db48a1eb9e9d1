/*
 * Holds paging and filter values with getters and setters; the defaults are page 1, num 20 and
 * isWholeSale 0.
 */
package com.torvilor.weimai.net.requestparams;

import com.torvilor.weimai.anotation.HttpParam;
import com.torvilor.weimai.util.AppUtils;

public class CateHotSuggestParams extends BaseRequestParams{
	private int page=1;
	private int num=20;
	/**
	 * Filled in from AppUtils.getVersionName when the object is created, so the app context is
	 * read at construction time rather than when the request is sent.
	 */
	private String version=AppUtils.getVersionName(AppUtils.getContext());
	/**
	 * A primitive int, so it is 0 until setClassId is called.
	 */
	@HttpParam("class_id")
	private int classId;
	@HttpParam("is_wholesale")
	private int isWholeSale=0;
	public int getClassId() {
		return classId;
	}
	public int getIsWholeSale() {
		return isWholeSale;
	}
	public int getNum() {
		return num;
	}
	public int getPage() {
		return page;
	}
	public String getVersion() {
		return version;
	}
	public void setClassId(int classId) {
		this.classId = classId;
	}
	public void setIsWholeSale(int isWholeSale) {
		this.isWholeSale = isWholeSale;
	}
	public void setNum(int num) {
		this.num = num;
	}
	public void setPage(int page) {
		this.page = page;
	}
	
	public void setVersion(String version) {
		this.version = version;
	}
	
}
