/*
 * Carries one order-related message, with order, payment, delivery and group-buy details. All of
 * it is plain fields with getters and setters. Money amounts and times are kept as strings exactly
 * as received, and this class never parses or formats them.
 */
package com.torvilor.weimai.dto.v4;

public class OrderMessage extends BaseModel {

    /**
     * This is the same value OrderComment uses. It matters only within each class's own serialized
     * form, so changing it here makes earlier serialized OrderMessage data unreadable.
     */
    private static final long serialVersionUID = 5049358428460554845L;

    /**
     * Kept as a string, so any arithmetic or comparison on it needs parsing by the caller.
     */
    private String amount;
    private String create_time;
    private String deliver_name;
    private String deliver_number;
    private String deliver_time;

    /**
     * The three group fields are strings too and are not checked against each other here. A caller
     * that compares them, such as an amount against a needed amount, must parse both first.
     */
    private String group_amount;
    private String groupon_need_amount;
    private String groupon_price;
    private String img;
    /**
     * The name is spelled mesage_type, and the getter and setter follow that spelling, so any
     * property name derived from them has the same spelling.
     */
    private int mesage_type;
    private int mid;
    /**
     * An Integer, unlike the other numeric fields, so it is null until set and unboxing it into an
     * int will throw a NullPointerException in that case.
     */
    private Integer oid;
    private String order_no;
    private String order_time;
    private String pay_time;
    private String product_title;
    private String product_url;
    private String reason;
    /**
     * Held as text, unlike the int status values used by OrderComment.OrderStatus, so it cannot be
     * passed to getStatusStr without conversion.
     */
    private String status;
    private String tel;
    private String tip;
    private String title;
    private int uid;
    private String url;

    public String getAmount() {
        return amount;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getDeliver_name() {
        return deliver_name;
    }

    public String getDeliver_number() {
        return deliver_number;
    }

    public String getDeliver_time() {
        return deliver_time;
    }

    public String getGroup_amount() {
        return group_amount;
    }

    public String getGroupon_need_amount() {
        return groupon_need_amount;
    }

    public String getGroupon_price() {
        return groupon_price;
    }

    public String getImg() {
        return img;
    }

    public int getMesage_type() {
        return mesage_type;
    }

    public int getMid() {
        return mid;
    }

    public Integer getOid() {
        return oid;
    }

    public String getOrder_no() {
        return order_no;
    }

    public String getOrder_time() {
        return order_time;
    }

    public String getPay_time() {
        return pay_time;
    }

    public String getProduct_title() {
        return product_title;
    }

    public String getProduct_url() {
        return product_url;
    }

    public String getReason() {
        return reason;
    }

    public String getStatus() {
        return status;
    }

    public String getTel() {
        return tel;
    }

    public String getTip() {
        return tip;
    }

    public String getTitle() {
        return title;
    }

    public int getUid() {
        return uid;
    }

    public String getUrl() {
        return url;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public void setDeliver_name(String deliver_name) {
        this.deliver_name = deliver_name;
    }

    public void setDeliver_number(String deliver_number) {
        this.deliver_number = deliver_number;
    }

    public void setDeliver_time(String deliver_time) {
        this.deliver_time = deliver_time;
    }

    public void setGroup_amount(String group_amount) {
        this.group_amount = group_amount;
    }

    public void setGroupon_need_amount(String groupon_need_amount) {
        this.groupon_need_amount = groupon_need_amount;
    }

    public void setGroupon_price(String groupon_price) {
        this.groupon_price = groupon_price;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setMesage_type(int mesage_type) {
        this.mesage_type = mesage_type;
    }

    public void setMid(int mid) {
        this.mid = mid;
    }

    public void setOid(Integer oid) {
        this.oid = oid;
    }

    public void setOrder_no(String order_no) {
        this.order_no = order_no;
    }

    public void setOrder_time(String order_time) {
        this.order_time = order_time;
    }

    public void setPay_time(String pay_time) {
        this.pay_time = pay_time;
    }

    public void setProduct_title(String product_title) {
        this.product_title = product_title;
    }

    public void setProduct_url(String product_url) {
        this.product_url = product_url;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
