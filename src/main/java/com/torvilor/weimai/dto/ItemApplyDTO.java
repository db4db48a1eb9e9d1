/*
 * Holds four text fields, content, href, image URL and title, exposed only through getters;
 * nothing in the class sets them.
 */
package com.torvilor.weimai.dto;

import java.io.Serializable;

public class ItemApplyDTO implements Serializable {
    private static final long serialVersionUID = 2628303107811985457L;
    private String content;
    private String href;
    private String imgUrl;
    private String title;

    public String getContent() {
        return this.content;
    }

    public String getHref() {
        return this.href;
    }

    public String getImgUrl() {
        return this.imgUrl;
    }

    public String getTitle() {
        return this.title;
    }
}
