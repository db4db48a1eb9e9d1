/*
 * Holds one product's listing data, with prices and postage as floats, plus status, group-buy and
 * order counts. It only stores and returns values through its accessors.
 */
package com.torvilor.weimai.dto.v4;

public class Product1688Info extends BaseModel {

    private static final long serialVersionUID = -3895055403775905182L;

    private int c_product_id;
    private int c_product_status;
    private String firstImage;
    /**
     * fsprice, postage and profit_price are floats, so sums of them pick up binary rounding. For
     * example, 0.1f + 0.2f is not exactly 0.3f, and money totals built from these values should be
     * rounded before display.
     */
    private float fsprice;

    /**
     * An int count with no check against order_num or any other field here.
     */
    private int groupon_start_amount;
    private int id;
    /**
     * is_groupon is an int rather than a boolean, and this class gives no meaning to its values.
     */
    private int is_groupon;
    private int mid;

    private int order_num;
    private float postage;

    /**
     * Stored separately from fsprice and postage, and never computed from them here.
     */
    private float profit_price;
    private String title;

    /**
     * Stored as received, alongside firstImage, and neither value is checked.
     */
    private String url;

    public int getC_product_id() {
        return c_product_id;
    }

    public int getC_product_status() {
        return c_product_status;
    }

    public String getFirstImage() {
        return firstImage;
    }

    public float getFsprice() {
        return fsprice;
    }

    public int getGroupon_start_amount() {
        return groupon_start_amount;
    }

    public int getId() {
        return id;
    }

    public int getIs_groupon() {
        return is_groupon;
    }

    public int getMid() {
        return mid;
    }

    public int getOrder_num() {
        return order_num;
    }

    public float getPostage() {
        return postage;
    }

    public float getProfit_price() {
        return profit_price;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public void setC_product_id(int c_product_id) {
        this.c_product_id = c_product_id;
    }

    public void setC_product_status(int c_product_status) {
        this.c_product_status = c_product_status;
    }

    public void setFirstImage(String firstImage) {
        this.firstImage = firstImage;
    }

    public void setFsprice(float fsprice) {
        this.fsprice = fsprice;
    }

    public void setGroupon_start_amount(int groupon_start_amount) {
        this.groupon_start_amount = groupon_start_amount;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIs_groupon(int is_groupon) {
        this.is_groupon = is_groupon;
    }

    public void setMid(int mid) {
        this.mid = mid;
    }

    public void setOrder_num(int order_num) {
        this.order_num = order_num;
    }

    public void setPostage(float postage) {
        this.postage = postage;
    }

    public void setProfit_price(float profit_price) {
        this.profit_price = profit_price;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
