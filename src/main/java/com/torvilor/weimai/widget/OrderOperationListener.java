/*
 * Receives a selected string, a titled indexed result and a confirmation.
 */
package com.torvilor.weimai.widget;

public interface OrderOperationListener {
	public void onSelect(String content);

	public void onResult(String title, int index, String content);

	public void onConfirm();
}
