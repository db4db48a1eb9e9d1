/*
 * Holds one order line that is waiting for or has received a comment, and can turn itself into an
 * Order for screens that work with that type. Its fields are filled through the setters or from
 * JSON, where only orderType gets an explicit key. The nested OrderStatus enum turns a numeric or
 * enum order status into display text. It reads that text from the app's string resources through
 * WeimaiApp.
 */
package com.torvilor.weimai.dto.v4;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.torvilor.weimai.R;
import com.torvilor.weimai.app.WeimaiApp;

public class OrderComment extends BaseModel {

    private static final long serialVersionUID = 5049358428460554845L;

    private String oid;
    private String pid;
    private String price;
    private int comment_status; // 评价状态
    private String orderid; // 订单Id
    private int id;
    private String title;
    private String thumb_img;
    private String product_id;

    /**
     * Binds the JSON key order_type to orderType; without this annotation the property would be
     * named orderType, while the other fields already carry snake_case names in their getters and
     * setters.
     */
    @JsonProperty("order_type")
    private int orderType;

    public int getComment_status() {
        return comment_status;
    }

    public int getId() {
        return id;
    }

    public String getOid() {
        return oid;
    }

    public int getOrderType() {
        return orderType;
    }

    public String getOrderid() {
        return orderid;
    }

    public String getPid() {
        return pid;
    }

    public String getPrice() {
        return price;
    }

    public String getProduct_id() {
        return product_id;
    }

    public String getThumb_img() {
        return thumb_img;
    }

    public String getTitle() {
        return title;
    }

    public void setComment_status(int comment_status) {
        this.comment_status = comment_status;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public void setThumb_img(String thumb_img) {
        this.thumb_img = thumb_img;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Copies six fields into a new Order: id, title, orderid as orderId, product_id as productId
     * and orderType, with thumb_img going to img. The fields oid, pid, price and comment_status
     * are not passed on, so a caller that needs them must read them from this object.
     */
    public Order toOrder() {
        Order order = new Order();
        order.setId(id);
        order.setTitle(title);
        order.setImg(thumb_img);
        order.setOrderId(orderid);
        order.setProductId(product_id);
        order.setOrderType(orderType);
        return order;
    }

    /**
     * getStatusStr(int) maps by position, so Close is 0, ToPay 1, Paid 2, Delivered 3 and Success
     * 4. Reordering or inserting constants changes the text shown for every stored numeric status.
     */
    public static enum OrderStatus {
        Close, ToPay, Paid, Delivered, Success;

        /**
         * Maps an id by ordinal, for example 3 to Delivered and then to the delivered text. An id
         * of 5 or more fails the length check and gets an empty string, not the close text.
         */
        public static String getStatusStr(int statusId) {
            if (statusId < OrderStatus.values().length)
                return getStatusStr(OrderStatus.values()[statusId]);
            return "";
        }

        /**
         * Close has no case of its own and is reached through default, so it and any constant
         * added later without a case get the close text. A null argument fails in the switch
         * itself, as Java switches on enums do.
         */
        public static String getStatusStr(OrderStatus orderStatus) {
            String orderStatusStr = "";
            switch (orderStatus) {
                case ToPay:
                    orderStatusStr = WeimaiApp.getApplication().getString(R.string.order_status_to_pay);
                    break;
                case Paid:
                    orderStatusStr = WeimaiApp.getApplication().getString(R.string.order_status_paid_alias);
                    break;
                case Delivered:
                    orderStatusStr = WeimaiApp.getApplication().getString(R.string.order_status_delivered);
                    break;
                case Success:
                    orderStatusStr = WeimaiApp.getApplication().getString(R.string.order_status_success_alias);
                    break;
                default:
                    orderStatusStr = WeimaiApp.getApplication().getString(R.string.order_status_close);
            }
            return orderStatusStr;
        }
    }
}
