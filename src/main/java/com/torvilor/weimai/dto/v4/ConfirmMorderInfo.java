/*
 * Holds the data for confirming an order: temp_orderid, buy_count, total_fee, the Product being
 * bought and a MerchantInfo, all readable only through getters.
 */
package com.torvilor.weimai.dto.v4;

import java.io.Serializable;

public class ConfirmMorderInfo extends BaseModel {
    private static final long serialVersionUID = 6010921894401852509L;
    private String temp_orderid;
    private int buy_count;
    /**
     * The fee is a string, so any sum with it needs parsing first.
     */
    private String total_fee;
    private Product product;
    private MerchantInfo merchant_info;

    public String getTemp_orderid() {
        return this.temp_orderid;
    }

    public int getBuy_count() {
        return this.buy_count;
    }

    public String getTotal_fee() {
        return this.total_fee;
    }

    public Product getProduct() {
        return this.product;
    }

    public MerchantInfo getMerchant_info() {
        return this.merchant_info;
    }

    /**
     * 确认订单中的商品
     */
    public static class Product implements Serializable {
        /**
         * Product implements Serializable itself, so the enclosing object stays serializable with
         * it inside; postage is also kept as a string.
         */
        private static final long serialVersionUID = -5216744710931985533L;
        private String title;
        private String thumb_img;
        private String item_url;
        private String postage;
        /**
         * An int, so it reads 0 when never set.
         */
        private int is_groupon;

        public int getIs_groupon() {
            return this.is_groupon;
        }

        public String getItem_url() {
            return this.item_url;
        }

        public String getPostage() {
            return this.postage;
        }

        public String getThumb_img() {
            return this.thumb_img;
        }

        public String getTitle() {
            return this.title;
        }
    }
}
