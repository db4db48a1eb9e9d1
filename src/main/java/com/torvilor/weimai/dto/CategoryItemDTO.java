/*
 * Holds an item of a category listing, with image, price, title and link, all readable only
 * through getters and with price kept as a double.
 */
package com.torvilor.weimai.dto;

import java.io.Serializable;

public class CategoryItemDTO implements Serializable {
    private static final long serialVersionUID = -1357960845382736226L;
    private String img;
    private double price;
    private String title;
    private String url;

    public String getImg() {
        return this.img;
    }

    public double getPrice() {
        return this.price;
    }

    public String getTitle() {
        return this.title;
    }

    public String getUrl() {
        return this.url;
    }
}
