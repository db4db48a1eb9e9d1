/*
 * Describes one shop in the listing with its ids, names, images, description, favourite flag and a
 * nested list of MarkectProductFeed products. The fields are plain state with plain accessors and
 * no Jackson annotations, so every field binds under its own snake-case name. Every field uses a
 * wrapper or reference type, so any value the source leaves out stays null.
 */
package com.torvilor.weimai.dto.v4;

import java.util.List;

public class MarkectShopFeed extends BaseModel {
    private static final long       serialVersionUID = -3895055403775905182L;
    // 微买市场
    private Integer                 active_product_num;
    /**
     * A Boolean with three states: true, false and null when unset.
     * Boolean.TRUE.equals(getIs_favorite()) treats null as false without throwing.
     */
    private Boolean                 is_favorite;
    private String                  mid;
    private String                  portrait_url;
    /**
     * Each product here is a MarkectProductFeed, so its nested prices and counts follow that
     * class's null and zero rules. The list itself is null until set.
     */
    private List<MarkectProductFeed> products;
    private String                  shop_description;
    private String                  shop_logo;
    private String                  shop_name;
    private String                  sina_nick;
    private String                  vm_uid;

    public Integer getActive_product_num() {
        return active_product_num;
    }

    public Boolean getIs_favorite() {
        return is_favorite;
    }

    public String getMid() {
        return mid;
    }

    public String getPortrait_url() {
        return portrait_url;
    }

    public List<MarkectProductFeed> getProducts() {
        return products;
    }

    public String getShop_description() {
        return shop_description;
    }

    public String getShop_logo() {
        return shop_logo;
    }

    public String getShop_name() {
        return shop_name;
    }

    public String getSina_nick() {
        return sina_nick;
    }

    public String getVm_uid() {
        return vm_uid;
    }

    public void setActive_product_num(Integer active_product_num) {
        this.active_product_num = active_product_num;
    }

    public void setIs_favorite(Boolean is_favorite) {
        this.is_favorite = is_favorite;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public void setPortrait_url(String portrait_url) {
        this.portrait_url = portrait_url;
    }

    public void setProducts(List<MarkectProductFeed> products) {
        this.products = products;
    }

    public void setShop_description(String shop_description) {
        this.shop_description = shop_description;
    }

    public void setShop_logo(String shop_logo) {
        this.shop_logo = shop_logo;
    }

    public void setShop_name(String shop_name) {
        this.shop_name = shop_name;
    }

    public void setSina_nick(String sina_nick) {
        this.sina_nick = sina_nick;
    }

    public void setVm_uid(String vm_uid) {
        this.vm_uid = vm_uid;
    }
 
}
