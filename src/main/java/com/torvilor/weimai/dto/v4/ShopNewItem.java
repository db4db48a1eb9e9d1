/*
 * Holds a title and url string pair, readable only through getters.
 */
package com.torvilor.weimai.dto.v4;

public class ShopNewItem extends BaseModel {
    private static final long serialVersionUID = -2117956108636181093L;
    private String title;
    private String url;

    public String getTitle() {
        return this.title;
    }

    public String getUrl() {
        return this.url;
    }
}
