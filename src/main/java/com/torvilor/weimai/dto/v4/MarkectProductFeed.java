/*
 * Describes one product card with ids, status, price figures, counts, flags and links, all set and
 * read through plain accessors. Jackson @JsonProperty annotations map favoriteNum, orderNum and
 * outProductType to snake-case JSON keys, and the other fields bind under their own names. The mix
 * of primitive and wrapper types decides what a missing value looks like. Primitive fields read 0
 * when absent, while wrapper fields read null, so callers must check the wrapper fields for null
 * before unboxing them. MarkectShopFeed nests a list of these, and FavListItem holds one under
 * product_infos.
 */
package com.torvilor.weimai.dto.v4;

import com.fasterxml.jackson.annotation.JsonProperty;

public class MarkectProductFeed extends BaseModel {
    private static final long serialVersionUID = -3895055403775905182L;
    // 微买市场
    private String            c_product_id;
    private String            c_product_status;
    private Integer           cuser_count;

    /**
     * A primitive int, so a payload without favorite_num gives 0, and that cannot be told apart
     * from a real count of zero.
     */
    @JsonProperty("favorite_num")
    private int               favoriteNum;

    /**
     * firstImage has no annotation and binds under the key firstImage, unlike the snake-case
     * fields around it.
     */
    private String            firstImage;
    private Float             fsprice;
    private String            id;
    /**
     * is_favorite is a String here but a Boolean in MarkectShopFeed, so one flag-checking routine
     * cannot serve both classes unchanged.
     */
    private String            is_favorite;
    /**
     * is_groupon is an Integer and reads null when absent, while is_wholesale is an int and reads
     * 0, so the two flags need different handling for a missing value.
     */
    private Integer           is_groupon;
    /**
     * 是否优质批发
     */
    private int               is_wholesale;

    private String            item_url;
    private String            mid;

    /**
     * orderNum is a long, so counts above the int range fit, and a missing order_num reads 0.
     */
    @JsonProperty("order_num")
    private long              orderNum;
    /**
     * The price figures are Float wrappers, so each may be null. Adding postage to fsprice, for
     * example, throws a NullPointerException if either value was never set.
     */
    private Float             original_price;

    /**
     * out_product_type binds to a primitive int, so an absent key gives type 0.
     */
    @JsonProperty("out_product_type")
    private int               outProductType;
    private Float             postage;
    private Float             profit_price; // 返利相关
    private String            title;
    private String            url;

    public String getC_product_id() {
        return c_product_id;
    }
    public String getC_product_status() {
        return c_product_status;
    }
    public Integer getCuser_count() {
        return cuser_count;
    }
    public int getFavoriteNum() {
        return favoriteNum;
    }
    public String getFirstImage() {
        return firstImage;
    }
    public Float getFsprice() {
        return fsprice;
    }
    public String getId() {
        return id;
    }
    public String getIs_favorite() {
        return is_favorite;
    }
    public Integer getIs_groupon() {
        return is_groupon;
    }
    public int getIs_wholesale() {
        return is_wholesale;
    }
    public String getItem_url() {
        return item_url;
    }
    public String getMid() {
        return mid;
    }
    public long getOrderNum() {
        return orderNum;
    }
    public Float getOriginal_price() {
        return original_price;
    }
    public int getOutProductType() {
        return outProductType;
    }
    public Float getPostage() {
        return postage;
    }
    public Float getProfit_price() {
        return profit_price;
    }
    public String getTitle() {
        return title;
    }
    public String getUrl() {
        return url;
    }
    public void setC_product_id(String c_product_id) {
        this.c_product_id = c_product_id;
    }
    public void setC_product_status(String c_product_status) {
        this.c_product_status = c_product_status;
    }
    public void setCuser_count(Integer cuser_count) {
        this.cuser_count = cuser_count;
    }
    public void setFavoriteNum(int favoriteNum) {
        this.favoriteNum = favoriteNum;
    }
    public void setFirstImage(String firstImage) {
        this.firstImage = firstImage;
    }
    public void setFsprice(Float fsprice) {
        this.fsprice = fsprice;
    }
    public void setId(String id) {
        this.id = id;
    }
    public void setIs_favorite(String is_favorite) {
        this.is_favorite = is_favorite;
    }
    public void setIs_groupon(Integer is_groupon) {
        this.is_groupon = is_groupon;
    }
    public void setIs_wholesale(int is_wholesale) {
        this.is_wholesale = is_wholesale;
    }
    public void setItem_url(String item_url) {
        this.item_url = item_url;
    }
    public void setMid(String mid) {
        this.mid = mid;
    }
    public void setOrderNum(long orderNum) {
        this.orderNum = orderNum;
    }
    public void setOriginal_price(Float original_price) {
        this.original_price = original_price;
    }
    public void setOutProductType(int outProductType) {
        this.outProductType = outProductType;
    }
    public void setPostage(Float postage) {
        this.postage = postage;
    }
    public void setProfit_price(Float profit_price) {
        this.profit_price = profit_price;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public void setUrl(String url) {
        this.url = url;
    }
    
}
