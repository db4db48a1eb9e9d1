/*
 * Request parameter holder that adds a page number to the inherited base parameters.
 */
package com.torvilor.weimai.net.requestparams;

public class FairyParams extends BaseRequestParams {
	/**
	 * Stays null until setPage is called.
	 */
	private Integer page;

	public void setPage(int page) {
		this.page = page;
	}
}
