/*
 * Holds the buying options of one item: image, purchase limit settings, spec groups each with a
 * name and its possible values, and SkuSkus entries.
 */
package com.torvilor.weimai.dto.v4;

import java.io.Serializable;
import java.util.List;

public class BuyerSkus extends BaseModel {
    private static final long serialVersionUID = 2448101642279843329L;
    private String mid;
    private String img;
    // 限购数量
    private int allow_buy_num;
    // 是否限购
    private int is_set_buy_num;
    /**
     * Each Spec lists one key with its values as an array, which the getter returns as is.
     */
    private List<Spec> spec;
    private List<SkuSkus> skus;

    public String getMid() {
        return this.mid;
    }

    public String getImg() {
        return this.img;
    }

    public int getAllow_buy_num() {
        return this.allow_buy_num;
    }

    public int getIs_set_buy_num() {
        return this.is_set_buy_num;
    }

    public List<Spec> getSpec() {
        return this.spec;
    }

    public List<SkuSkus> getSkus() {
        return this.skus;
    }

    /**
     * 规格: 名称和可选值
     */
    public static class Spec implements Serializable {
        /**
         * Spec implements Serializable directly, so BuyerSkus objects holding it can be
         * serialized.
         */
        private static final long serialVersionUID = 3862019583364571209L;
        private String key;
        private String[] val;

        public String getKey() {
            return this.key;
        }

        public String[] getVal() {
            return this.val;
        }
    }
}
