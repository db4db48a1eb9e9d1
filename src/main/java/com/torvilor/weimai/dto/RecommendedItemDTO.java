/*
 * A single recommended entry: image, title and URL strings, plus a sales figure read from the JSON
 * key sellernum.
 */
package com.torvilor.weimai.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

public class RecommendedItemDTO {
    private String img;
    @JsonProperty("sellernum")
    private String sales;
    private String title;
    private String url;

    public String getImg() {
        return this.img;
    }

    public String getSales() {
        return this.sales;
    }

    public String getTitle() {
        return this.title;
    }

    public String getUrl() {
        return this.url;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setSales(String sales) {
        this.sales = sales;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
