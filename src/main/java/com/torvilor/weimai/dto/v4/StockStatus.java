/*
 * Read-only stock status: an int product_status, an int is_recurit flag and a weixin string, all
 * exposed through getters only.
 */
package com.torvilor.weimai.dto.v4;

public class StockStatus extends BaseModel {
    private static final long serialVersionUID = -5001665147965920225L;
    private int product_status;
    private int is_recurit;
    private String weixin;

    public int getProduct_status() {
        return this.product_status;
    }

    public int getIs_recurit() {
        return this.is_recurit;
    }

    public String getWeixin() {
        return this.weixin;
    }
}
