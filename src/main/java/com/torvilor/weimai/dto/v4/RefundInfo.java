/*
 * Holds one refund or after-sale record: its serial number, request time, amount, reason and
 * status. It also keeps photos, return shipping details and a list of DrawbackTraceInfo steps. It
 * only stores what the setters give it.
 */
package com.torvilor.weimai.dto.v4;

import java.util.List;

public class RefundInfo extends BaseModel {

    private static final long serialVersionUID = 3473594897580561551L;

    /**
     * The list of trace steps, kept in the order it was given. It is null until setProcess is
     * called.
     */
    private List<DrawbackTraceInfo> process;
    private String refund_sn;
    private String request_time;
    /**
     * Kept as strings and returned as the same list, so changes a caller makes to it show up here.
     */
    private List<String> apply_pics;
    /**
     * The amount is a string and needs parsing before any arithmetic.
     */
    private String total_fee;
    private String remark;
    /**
     * reason is an int code, while remark holds free text. The class does not link the two.
     */
    private int reason;
    private String express; // 快递公司名称
    private String express_num; // 运单号
    /**
     * An int, like type, and this class gives no mapping from it to text.
     */
    private int refund_status;
    private int type; // 维权类型

    public List<String> getApply_pics() {
        return apply_pics;
    }

    public String getExpress() {
        return express;
    }

    public String getExpress_num() {
        return express_num;
    }

    public List<DrawbackTraceInfo> getProcess() {
        return process;
    }

    public int getReason() {
        return reason;
    }

    public String getRefund_sn() {
        return refund_sn;
    }

    public int getRefund_status() {
        return refund_status;
    }

    public String getRemark() {
        return remark;
    }

    public String getRequest_time() {
        return request_time;
    }

    public String getTotal_fee() {
        return total_fee;
    }

    public int getType() {
        return type;
    }

    public void setApply_pics(List<String> apply_pics) {
        this.apply_pics = apply_pics;
    }

    public void setExpress(String express) {
        this.express = express;
    }

    public void setExpress_num(String express_num) {
        this.express_num = express_num;
    }

    public void setProcess(List<DrawbackTraceInfo> process) {
        this.process = process;
    }

    public void setReason(int reason) {
        this.reason = reason;
    }

    public void setRefund_sn(String refund_sn) {
        this.refund_sn = refund_sn;
    }

    public void setRefund_status(int refund_status) {
        this.refund_status = refund_status;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setRequest_time(String request_time) {
        this.request_time = request_time;
    }

    public void setTotal_fee(String total_fee) {
        this.total_fee = total_fee;
    }

    public void setType(int type) {
        this.type = type;
    }

}
