/*
 * Callbacks through which list rows report move, select and remove actions.
 */
package com.torvilor.weimai.widget;

public interface CateActionListener {
	public void onMove(int index);
	public void onSelect(int index);
	public void onRemove(Object obj);
}
