/*
 * Holds home-screen data that Jackson deserializes: text content, a host string, market and share
 * copy, total and yesterday income, an item count, and an int read from the JSON key priority.
 * @JsonProperty on each getter maps JSON names that differ from the Java property names, for
 * example incomeAll to totalIncome and text to content, and Jackson applies the same name to the
 * matching setter.
 */
package com.torvilor.weimai.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

public class HomeDTO {
	private String content;

	@JsonProperty("text")
	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
	
	@JsonProperty("shangbaoHost")
	public String getShangbaoHost() {
		return shangbaoHost;
	}

	public void setShangbaoHost(String shangbaoHost) {
		this.shangbaoHost = shangbaoHost;
	}

	@JsonProperty("marketCopy")
	public String getMarketContent() {
		return marketContent;
	}

	public void setMarketContent(String marketContent) {
		this.marketContent = marketContent;
	}

	@JsonProperty("shareCopy")
	public String getShareContent() {
		return shareContent;
	}

	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}

	@JsonProperty("incomeAll")
	public double getTotalIncome() {
		return totalIncome;
	}
	
	public void setTotalIncome(double totalIncome) {
		this.totalIncome = totalIncome;
	}
	@JsonProperty("incomeYes")
	public double getYesterdayInome() {
		return yesterdayInome;
	}
	
	public void setYesterdayInome(double yesterdayInome) {
		this.yesterdayInome = yesterdayInome;
	}

	/**
	 * The JSON key priority is bound to the field named source.
	 */
	@JsonProperty("priority")
	public int getSource() {
		return source;
	}

	public void setSource(int source) {
		this.source = source;
	}

	@JsonProperty("itemCount")
	public int getItemCount() {
		return itemCount;
	}

	public void setItemCount(int itemCount) {
		this.itemCount = itemCount;
	}

	/**
	 * The fields sit below the accessors; Jackson reaches them only through the annotated getters
	 * and their setters.
	 */
	private int source;
	private String shangbaoHost;
	private int itemCount;
	private double totalIncome;
	private double yesterdayInome;
	private String marketContent;
	private String shareContent;
	
}
