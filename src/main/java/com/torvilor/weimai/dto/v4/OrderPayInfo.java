/*
 * Holds what is needed to pay for an order: an order identifier and the pay_url to open. It has no
 * logic beyond its accessors.
 */
package com.torvilor.weimai.dto.v4;

public class OrderPayInfo extends BaseModel {

    private static final long serialVersionUID = 3473594897580561551L;

    /**
     * orderid and order_id are independent fields, and setting one leaves the other unchanged.
     */
    private String orderid;
    private String order_id;
    private String pay_url;

    public String getOrder_id() {
        return order_id;
    }

    public String getOrderid() {
        return orderid;
    }

    public String getPay_url() {
        return pay_url;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public void setPay_url(String pay_url) {
        this.pay_url = pay_url;
    }

}
