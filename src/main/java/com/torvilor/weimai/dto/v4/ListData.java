/*
 * Holds a list of any type T together with a cancel_reason map, current_time, end_time and a url;
 * only getters exist here.
 */
package com.torvilor.weimai.dto.v4;

import java.util.List;
import java.util.Map;

public class ListData<T> extends BaseModel {
    private static final long serialVersionUID = 1062092556273160299L;
    private List<T> list;
    // 订单列表: 取消原因 key->文字
    private Map<String, String> cancel_reason;
    /**
     * Both times are long and read 0 when never set.
     */
    private long current_time;
    private long end_time;
    private String url;

    public List<T> getList() {
        return this.list;
    }

    public Map<String, String> getCancel_reason() {
        return this.cancel_reason;
    }

    public long getCurrent_time() {
        return this.current_time;
    }

    public long getEnd_time() {
        return this.end_time;
    }

    public String getUrl() {
        return this.url;
    }
}
