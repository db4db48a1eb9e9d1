/*
 * Pairs a Merchant with a RefundInfo under the names merchant and refund_info. Both stay null
 * until their setters are called, so readers must handle either one being missing.
 */
package com.torvilor.weimai.dto.v4;

public class DrawbackDetail extends BaseModel{
    private static final long serialVersionUID = 3473594897580561551L;
    private Merchant merchant;
    private RefundInfo refund_info;
    public Merchant getMerchant() {
        return merchant;
    }
    public RefundInfo getRefund_info() {
        return refund_info;
    }
    public void setMerchant(Merchant merchant) {
        this.merchant = merchant;
    }
    public void setRefund_info(RefundInfo refund_info) {
        this.refund_info = refund_info;
    }
   
    
}
