/*
 * Holds a groupon record: int id, uid and status, an image, and price and single_buy_price as
 * strings, all readable only through getters.
 */
package com.torvilor.weimai.dto.v4;

public class GrouponStatus extends BaseModel {
    private static final long serialVersionUID = 7302117844753405230L;
    private int id;
    private int uid;
    private int status;
    private String img;
    /**
     * Prices are strings, so comparing them needs parsing first.
     */
    private String price;
    private String single_buy_price;

    public int getId() {
        return this.id;
    }

    public int getUid() {
        return this.uid;
    }

    public int getStatus() {
        return this.status;
    }

    public String getImg() {
        return this.img;
    }

    public String getPrice() {
        return this.price;
    }

    public String getSingle_buy_price() {
        return this.single_buy_price;
    }
}
