/*
 * Carries a single refund_id string, readable only through its getter.
 */
package com.torvilor.weimai.dto.v4;

public class DrawbackSinfo extends BaseModel {
    private static final long serialVersionUID = 4128158573344654716L;
    private String refund_id;

    public String getRefund_id() {
        return this.refund_id;
    }
}
