/*
 * Counts orders in four states: unpaid, unsent, unreceived and uncommented. All four are plain
 * ints and stay 0 until set.
 */
package com.torvilor.weimai.dto.v4;

public class OrderSummary extends BaseModel {

	private static final long serialVersionUID = 7412227689617672758L;

	/**
	 * The name is spelled unpaied, and its getter and setter keep that spelling.
	 */
	private int unpaied;
	private int unsend;
	private int unreceived;
	private int uncomment;

	public int getUncomment() {
		return uncomment;
	}

	public int getUnpaied() {
		return unpaied;
	}

	public int getUnreceived() {
		return unreceived;
	}

	public int getUnsend() {
		return unsend;
	}

	public void setUncomment(int uncomment) {
		this.uncomment = uncomment;
	}

	public void setUnpaied(int unpaied) {
		this.unpaied = unpaied;
	}

	public void setUnreceived(int unreceived) {
		this.unreceived = unreceived;
	}

	public void setUnsend(int unsend) {
		this.unsend = unsend;
	}
}
