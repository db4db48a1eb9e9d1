/*
 * Read-only holder of one shop statistics point: a date string, an int week and a float value,
 * exposed through getters only.
 */
package com.torvilor.weimai.dto.v4;

public class ShopStatsItem extends BaseModel {
    private static final long serialVersionUID = 3401745385995862682L;
    private String date;
    private int week;
    private float num;

    public String getDate() {
        return this.date;
    }

    public int getWeek() {
        return this.week;
    }

    public float getNum() {
        return this.num;
    }
}
