/*
 * Holds the details of one ordered item together with the list of comments left on it. It only
 * stores what the setters put in, with no logic of its own.
 */
package com.torvilor.weimai.dto.v4;

import java.util.List;

public class OrderDetail extends BaseModel {

    private static final long serialVersionUID = 7412227689617672758L;

    private int comment_status;
    private String order_time;
    /**
     * The list is stored and returned as the same reference, and stays null until setComment is
     * called.
     */
    private List<CommentDetail> comment;
    /**
     * oid and pid are ints here, while OrderComment holds oid and pid as strings, so matching the
     * two types needs a conversion.
     */
    private int oid;
    private int pid;
    private String price;
    private String sku;
    private String thumb_img;
    private String title;

    public List<CommentDetail> getComment() {
        return comment;
    }

    public int getComment_status() {
        return comment_status;
    }

    public int getOid() {
        return oid;
    }

    public String getOrder_time() {
        return order_time;
    }

    public int getPid() {
        return pid;
    }

    public String getPrice() {
        return price;
    }

    public String getSku() {
        return sku;
    }

    public String getThumb_img() {
        return thumb_img;
    }

    public String getTitle() {
        return title;
    }

    public void setComment(List<CommentDetail> comment) {
        this.comment = comment;
    }

    public void setComment_status(int comment_status) {
        this.comment_status = comment_status;
    }

    public void setOid(int oid) {
        this.oid = oid;
    }

    public void setOrder_time(String order_time) {
        this.order_time = order_time;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public void setThumb_img(String thumb_img) {
        this.thumb_img = thumb_img;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
