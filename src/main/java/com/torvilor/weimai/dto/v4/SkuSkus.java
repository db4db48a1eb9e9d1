/*
 * One SKU combination as two string arrays, spec values and price/stock, which the getters return
 * directly without copying.
 */
package com.torvilor.weimai.dto.v4;

public class SkuSkus extends BaseModel {
    private static final long serialVersionUID = -260488835798370027L;
    // 各级规格值
    private String[] type;
    // [价格, 库存]
    private String[] value;

    public String[] getType() {
        return this.type;
    }

    public String[] getValue() {
        return this.value;
    }
}
