/*
 * Market product bound from JSON. Wire keys hot_text, product_id, fsprice, cuser_num, c_status and
 * b_product_url become banner, id, price, seller, status and url. imgs and title keep their own
 * names.
 */
package com.torvilor.weimai.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

public class MarketItemDTO {
    @JsonProperty("hot_text")
    private String banner;
    @JsonProperty("product_id")
    private long id;
    /**
     * A single String, not a list. No parsing happens here.
     */
    private String imgs;
    @JsonProperty("fsprice")
    private double price;
    @JsonProperty("cuser_num")
    private int seller;
    @JsonProperty("c_status")
    private int status;
    private String title;
    @JsonProperty("b_product_url")
    private String url;

    public String getBanner() {
        return this.banner;
    }

    public long getId() {
        return this.id;
    }

    public String getImgs() {
        return this.imgs;
    }

    public double getPrice() {
        return this.price;
    }

    public int getSeller() {
        return this.seller;
    }

    public int getStatus() {
        return this.status;
    }

    public String getTitle() {
        return this.title;
    }

    public String getUrl() {
        return this.url;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setImgs(String imgs) {
        this.imgs = imgs;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setSeller(int seller) {
        this.seller = seller;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
