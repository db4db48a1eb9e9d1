/*
 * Recommendation block with a title, content text, and an item list read from the JSON key
 * hotitems as RecommendedItemDTO elements.
 */
package com.torvilor.weimai.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class RecommendedDTO {
    private String content;
    @JsonProperty("hotitems")
    private List<RecommendedItemDTO> items;
    private String title;

    public String getContent() {
        return this.content;
    }

    public List<RecommendedItemDTO> getItems() {
        return this.items;
    }

    public String getTitle() {
        return this.title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setItems(List<RecommendedItemDTO> items) {
        this.items = items;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
