/*
 * Holds an item name and a seller, both plain strings readable only through getters.
 */
package com.torvilor.weimai.dto.v4;

public class BdetailModel extends BaseModel {
    private static final long serialVersionUID = -2470211555683853503L;
    private String itemname;
    private String seller;

    public String getItemname() {
        return this.itemname;
    }

    public String getSeller() {
        return this.seller;
    }
}
