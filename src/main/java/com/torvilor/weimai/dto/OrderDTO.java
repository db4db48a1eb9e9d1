/*
 * Holds one order row: ids, type, two status fields, image, item name, buid and buyer contact, all
 * only readable here.
 */
package com.torvilor.weimai.dto;

import java.io.Serializable;

public class OrderDTO implements Serializable {
    private static final long serialVersionUID = 8280124648636257197L;
    /**
     * Numeric id, kept apart from the string orderId.
     */
    private long id;
    private String orderId;
    private int type;
    private int status;
    /**
     * Unlike status, this is an Integer and can be null, so unboxing getOrderstatus() into an int
     * throws NullPointerException when it is absent.
     */
    private Integer orderstatus;
    private String img;
    private String itemName;
    private String buid;
    private String username;
    private String phoneNumber;

    public long getId() {
        return this.id;
    }

    public String getOrderId() {
        return this.orderId;
    }

    public int getType() {
        return this.type;
    }

    public int getStatus() {
        return this.status;
    }

    public Integer getOrderstatus() {
        return this.orderstatus;
    }

    public String getImg() {
        return this.img;
    }

    public String getItemName() {
        return this.itemName;
    }

    public String getBuid() {
        return this.buid;
    }

    public String getUsername() {
        return this.username;
    }

    public String getPhoneNumber() {
        return this.phoneNumber;
    }
}
