/*
 * Holds a single sorts string with a getter and setter; it stays null until set.
 */
package com.torvilor.weimai.net.requestparams;

public class CateSortParams extends BaseRequestParams{
	private String sorts;

	public String getSorts() {
		return sorts;
	}

	public void setSorts(String sorts) {
		this.sorts = sorts;
	}
	
	
	
}
