/*
 * Describes a shop with its numeric id, name, URL, logo, contact handles and a list of
 * ProductInfoMiddle products. Every field is set and read only through plain accessors.
 */
package com.torvilor.weimai.dto.v4;

import java.util.List;

public class Invitors extends BaseModel{
    private static final long serialVersionUID = -3895055403775905182L;
    /**
     * id is a primitive int, so a shop whose id was never set reads 0.
     */
    private int id;
    /**
     * products is null until set. The getter returns the stored list itself, so a caller that
     * edits the returned list changes this object too.
     */
    private List<ProductInfoMiddle> products;
    private String qq;
    private String shop_name;
    private String shop_url;
    private String shoplogo;
    private String sina_uid;
    private String weixin;
    public int getId() {
        return id;
    }
    public List<ProductInfoMiddle> getProducts() {
        return products;
    }
    public String getQq() {
        return qq;
    }
    public String getShop_name() {
        return shop_name;
    }
    public String getShop_url() {
        return shop_url;
    }
    public String getShoplogo() {
        return shoplogo;
    }
    public String getSina_uid() {
        return sina_uid;
    }
    public String getWeixin() {
        return weixin;
    }
    public void setId(int id) {
        this.id = id;
    }
    public void setProducts(List<ProductInfoMiddle> products) {
        this.products = products;
    }
    public void setQq(String qq) {
        this.qq = qq;
    }
    public void setShop_name(String shop_name) {
        this.shop_name = shop_name;
    }
    public void setShop_url(String shop_url) {
        this.shop_url = shop_url;
    }
    public void setShoplogo(String shoplogo) {
        this.shoplogo = shoplogo;
    }
    public void setSina_uid(String sina_uid) {
        this.sina_uid = sina_uid;
    }
    public void setWeixin(String weixin) {
        this.weixin = weixin;
    }
    
    
}
