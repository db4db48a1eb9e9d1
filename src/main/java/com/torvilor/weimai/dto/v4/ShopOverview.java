/*
 * Holds three shop figures: uv as an int, income as a float and orderCount as an int. Each stays 0
 * until set.
 */
package com.torvilor.weimai.dto.v4;

public class ShopOverview extends BaseModel {

    private static final long serialVersionUID = 7155633102339149435L;

    private int uv;
    /**
     * A float, so adding many incomes together picks up rounding. Sums should be rounded before
     * display.
     */
    private float income;
    private int orderCount;

    public float getIncome() {
        return income;
    }

    public int getOrderCount() {
        return orderCount;
    }

    public int getUv() {
        return uv;
    }

    public void setIncome(float income) {
        this.income = income;
    }

    public void setOrderCount(int orderCount) {
        this.orderCount = orderCount;
    }

    public void setUv(int uv) {
        this.uv = uv;
    }

}
