/*
 * Holds one SKU of a product entirely as strings: id, stock, current price and up to two spec
 * key/value pairs. Everything is read-only except the current price, which setNow_price lets a
 * caller overwrite after the object has been filled.
 */
package com.torvilor.weimai.dto.v4;

public class SkuInfo extends BaseModel {
    private static final long serialVersionUID = -9188226261706961039L;
    private String id;
    /**
     * Stock is kept as text, not a number, so any arithmetic on it needs parsing first.
     */
    private String stock;
    private String now_price;
    private String paramfirstKey;
    private String paramfirstValue;
    private String paramsecKey;
    private String paramsecValue;

    public String getId() {
        return this.id;
    }

    public String getStock() {
        return this.stock;
    }

    public String getNow_price() {
        return this.now_price;
    }

    public String getParamfirstKey() {
        return this.paramfirstKey;
    }

    public String getParamfirstValue() {
        return this.paramfirstValue;
    }

    public String getParamsecKey() {
        return this.paramsecKey;
    }

    public String getParamsecValue() {
        return this.paramsecValue;
    }

    public void setNow_price(String now_price) {
        this.now_price = now_price;
    }
}
