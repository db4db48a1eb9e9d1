/*
 * Serializable story summary holding a banner, link, title and top flag. It maps is_top, item_url
 * and story_id onto camel-case fields.
 */
package com.torvilor.weimai.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class StorySummaryDTO implements Serializable {
    /**
     * Uses its own name as the key, whereas StoryItemDTO maps banner onto a cover field.
     */
    private String banner;
    private String href;
    @JsonProperty("is_top")
    private int isTop;
    @JsonProperty("item_url")
    private String itemUrl;
    /**
     * Held as a String, unlike the long storyId in StoryItemDTO.
     */
    @JsonProperty("story_id")
    private String storyId;
    private String title;
    /**
     * A fixed value keeps earlier serialized forms readable after compatible field changes.
     */
    private static final long serialVersionUID = 3248668548485515840L;

    public String getBanner() {
        return this.banner;
    }

    public String getHref() {
        return this.href;
    }

    public int getIsTop() {
        return this.isTop;
    }

    public String getItemUrl() {
        return this.itemUrl;
    }

    public String getStoryId() {
        return this.storyId;
    }

    public String getTitle() {
        return this.title;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public void setIsTop(int isTop) {
        this.isTop = isTop;
    }

    public void setItemUrl(String itemUrl) {
        this.itemUrl = itemUrl;
    }

    public void setStoryId(String storyId) {
        this.storyId = storyId;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
