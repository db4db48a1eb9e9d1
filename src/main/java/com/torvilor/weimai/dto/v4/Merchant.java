/*
 * Holds a seller's seller_uid and tel as strings with plain accessors. DrawbackDetail carries one
 * of these next to its refund information.
 */
package com.torvilor.weimai.dto.v4;

public class Merchant extends BaseModel{
    private static final long serialVersionUID = 3473594897580561551L;
    private String seller_uid;
    private String tel;
    public String getSeller_uid() {
        return seller_uid;
    }
    public String getTel() {
        return tel;
    }
    public void setSeller_uid(String seller_uid) {
        this.seller_uid = seller_uid;
    }
    public void setTel(String tel) {
        this.tel = tel;
    }

 
}
