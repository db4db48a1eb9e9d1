/*
 * Holds a user's identity, phone number, an int phone binding value, and Alipay, bank and bank
 * card fields; every field is private and read only through its getter, and none can be set by
 * this class.
 */
package com.torvilor.weimai.dto;

import java.io.Serializable;

public class UserDTO implements Serializable {
    private static final long serialVersionUID = -3961784397646374074L;
    private String identity;
    private String phoneNumber;
    private int bindPhone;
    private String alipay;
    private String bank;
    private String bankCard;

    public String getIdentity() {
        return this.identity;
    }

    public String getPhoneNumber() {
        return this.phoneNumber;
    }

    public int getBindPhone() {
        return this.bindPhone;
    }

    public String getAlipay() {
        return this.alipay;
    }

    public String getBank() {
        return this.bank;
    }

    public String getBankCard() {
        return this.bankCard;
    }
}
