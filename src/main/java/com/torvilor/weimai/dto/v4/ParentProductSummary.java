/*
 * Describes a single product for display: title, image list, link, prices, location and sales
 * count. Prices and the product id are strings, while the product type and sales count are ints.
 * Nothing here parses, checks or converts any value.
 */
package com.torvilor.weimai.dto.v4;

import java.util.List;

public class ParentProductSummary extends BaseModel {

    private static final long serialVersionUID = 3473594897580561551L;

    private String title;
    /**
     * Stored and returned as the same list, so changes a caller makes to it show up in this
     * object.
     */
    private List<String> images;
    private String url;
    /**
     * Kept as a string, like original_price, so comparing the two or working out a discount needs
     * parsing first.
     */
    private String fsprice;                 //售价

    private String original_price;          //原价

    /**
     * Held as a string, while several other product types in this package keep their ids as ints.
     */
    private String id;                      //产品id

    private String mid;

    private String out_product_id;

    /**
     * An int whose values are not interpreted in this class.
     */
    private int out_product_type; // 产品类型
    private String provcity;

    /**
     * Defaults to 0 when never set.
     */
    private int send_num; // 销量

    public String getFsprice() {
        return fsprice;
    }

    public String getId() {
        return id;
    }

    public List<String> getImages() {
        return images;
    }

    public String getMid() {
        return mid;
    }

    public String getOriginal_price() {
        return original_price;
    }

    public String getOut_product_id() {
        return out_product_id;
    }

    public int getOut_product_type() {
        return out_product_type;
    }

    public String getProvcity() {
        return provcity;
    }

    public int getSend_num() {
        return send_num;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public void setFsprice(String fsprice) {
        this.fsprice = fsprice;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public void setOriginal_price(String original_price) {
        this.original_price = original_price;
    }

    public void setOut_product_id(String out_product_id) {
        this.out_product_id = out_product_id;
    }

    public void setOut_product_type(int out_product_type) {
        this.out_product_type = out_product_type;
    }

    public void setProvcity(String provcity) {
        this.provcity = provcity;
    }

    public void setSend_num(int send_num) {
        this.send_num = send_num;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
