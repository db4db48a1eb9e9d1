/*
 * Records one entry of a refund's trace as plain fields with plain accessors. The entry is linked
 * to its order and refund through the order_id and refund_id strings, and step gives its position.
 */
package com.torvilor.weimai.dto.v4;

public class DrawbackTraceInfo extends BaseModel{
    private static final long serialVersionUID = 3473594897580561551L;
    /**
     * add_time is kept as text and is never parsed here, so ordering entries by this string works
     * only if the text has a sortable format.
     */
    private String add_time;
    private String id;
    private String info;
    private String order_id;
    private String refund_id;
    /**
     * step is a primitive int, so an entry whose step was never set reads 0. An entry really
     * numbered 0 therefore cannot be told apart from a missing step.
     */
    private int step;
    private String title;
    public String getAdd_time() {
        return add_time;
    }
    public String getId() {
        return id;
    }
    public String getInfo() {
        return info;
    }
    public String getOrder_id() {
        return order_id;
    }
    public String getRefund_id() {
        return refund_id;
    }
    public int getStep() {
        return step;
    }
    public String getTitle() {
        return title;
    }
    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }
    public void setId(String id) {
        this.id = id;
    }
    public void setInfo(String info) {
        this.info = info;
    }
    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }
    public void setRefund_id(String refund_id) {
        this.refund_id = refund_id;
    }
    public void setStep(int step) {
        this.step = step;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    
}
