/*
 * Holds the statistics window in days, starting at 7; the setter stores any Integer, not only 7 or
 * 30.
 */
package com.torvilor.weimai.net.requestparams;

public class ShopStatsParams extends BaseRequestParams{

    // 统计时间，7代表过去7天，30代表过去30天
    private Integer time = 7;
    
    public Integer getTime() {
        return time;
    }
    public void setTime(Integer time) {
        this.time = time;
    }

}
