/*
 * Holds one block of a main display area: title, description, content, count, image and detail
 * links, category name and sort order; only imgUrl has a setter.
 */
package com.torvilor.weimai.dto;

import java.io.Serializable;

public class MainAreaDTO implements Serializable {
    private static final long serialVersionUID = 5126023854822787145L;
    private String title;
    private String description;
    private String content;
    /**
     * Kept as a string, so any arithmetic on it needs parsing first.
     */
    private String count;
    private String imgUrl;
    private String detailUrl;
    private String categoryname;
    /**
     * An int, so it reads 0 when never set.
     */
    private int sort;

    public String getTitle() {
        return this.title;
    }

    public String getDescription() {
        return this.description;
    }

    public String getContent() {
        return this.content;
    }

    public String getCount() {
        return this.count;
    }

    public String getImgUrl() {
        return this.imgUrl;
    }

    public String getDetailUrl() {
        return this.detailUrl;
    }

    public String getCategoryname() {
        return this.categoryname;
    }

    public int getSort() {
        return this.sort;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
