/*
 * Holds one discounted item's listing as plain text, with each field read and written through a
 * matching getter and setter that do no checking or conversion. Every field is a String, including
 * the price-like ones and the _num counts. The object therefore keeps values exactly as they were
 * supplied, and any numeric work is left to its callers.
 */
package com.torvilor.weimai.dto.v4;

public class DiscountItems extends BaseModel{
    private static final long serialVersionUID = -3895055403775905182L;
    private String favorite_num;
    private String img;
    /**
     * original_price, price and save are text rather than numbers, so code that compares or
     * subtracts them must parse them first and must handle null or empty values itself.
     */
    private String original_price;
    private String price;
    private String save;
    /**
     * The counts are text as well, so "10" sorts before "9" when compared as strings, unlike when
     * compared as numbers.
     */
    private String sell_num;
    private String shop_url;
    private String sub_title;
    private String title;
    private String url;
    public String getFavorite_num() {
        return favorite_num;
    }
    public String getImg() {
        return img;
    }
    public String getOriginal_price() {
        return original_price;
    }
    public String getPrice() {
        return price;
    }
    public String getSave() {
        return save;
    }
    public String getSell_num() {
        return sell_num;
    }
    public String getShop_url() {
        return shop_url;
    }
    public String getSub_title() {
        return sub_title;
    }
    public String getTitle() {
        return title;
    }
    public String getUrl() {
        return url;
    }
    public void setFavorite_num(String favorite_num) {
        this.favorite_num = favorite_num;
    }
    public void setImg(String img) {
        this.img = img;
    }
    public void setOriginal_price(String original_price) {
        this.original_price = original_price;
    }
    public void setPrice(String price) {
        this.price = price;
    }
    public void setSave(String save) {
        this.save = save;
    }
    public void setSell_num(String sell_num) {
        this.sell_num = sell_num;
    }
    public void setShop_url(String shop_url) {
        this.shop_url = shop_url;
    }
    public void setSub_title(String sub_title) {
        this.sub_title = sub_title;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public void setUrl(String url) {
        this.url = url;
    }
}
