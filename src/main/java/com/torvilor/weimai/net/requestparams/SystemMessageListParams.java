/*
 * Page number and version string for the system message list; each is omitted while null.
 */
package com.torvilor.weimai.net.requestparams;

public class SystemMessageListParams extends BaseRequestParams {
	private Integer page;
	private String version;

	public void setPage(int page) {
		this.page = page;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
