/*
 * Serializable story entry holding a title, an id, a top flag and a list of StoryItemData. Its
 * cover image is read from the JSON key banner.
 */
package com.torvilor.weimai.dto;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.torvilor.weimai.model.StoryItemData;

import java.io.Serializable;
import java.util.List;

public class StoryItemDTO implements Serializable {
    @JsonProperty("banner")
    private String cover;
    /**
     * Bound to the key isTop, whereas StorySummaryDTO reads is_top.
     */
    private int isTop;
    private List<StoryItemData> items;
    /**
     * A long here, while StorySummaryDTO keeps story_id as a String, so converting between the two
     * needs parsing.
     */
    private long storyId;
    private String title;
    /**
     * A fixed value keeps earlier serialized forms readable after compatible field changes.
     */
    private static final long serialVersionUID = -6232300069771676523L;

    public String getCover() {
        return this.cover;
    }

    public int getIsTop() {
        return this.isTop;
    }

    public List<StoryItemData> getItems() {
        return this.items;
    }

    public long getStoryId() {
        return this.storyId;
    }

    public String getTitle() {
        return this.title;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setIsTop(int isTop) {
        this.isTop = isTop;
    }

    public void setItems(List<StoryItemData> items) {
        this.items = items;
    }

    public void setStoryId(long storyId) {
        this.storyId = storyId;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
