/*
 * Holds a product's itemId, itemName, img and type; itemId and type are Integer, so they can be
 * null.
 */
package com.torvilor.weimai.dto.v4;

public class ProductInfoLittle extends BaseModel {
    private static final long serialVersionUID = 6587087316384622386L;
    private Integer itemId;
    private String itemName;
    private String img;
    private Integer type;

    public Integer getItemId() {
        return this.itemId;
    }

    public String getItemName() {
        return this.itemName;
    }

    public String getImg() {
        return this.img;
    }

    public Integer getType() {
        return this.type;
    }
}
