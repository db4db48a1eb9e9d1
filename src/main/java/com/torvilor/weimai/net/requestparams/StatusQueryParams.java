/*
 * Carries the mid and pid integers for a status query; both start null and the setters store any
 * value unchecked.
 */
package com.torvilor.weimai.net.requestparams;

public class StatusQueryParams extends BaseRequestParams {

    private Integer mid;
    private Integer pid ;
    
    public Integer getMid() {
        return mid;
    }

    public Integer getPid() {
        return pid;
    }

    public void setMid(Integer mid) {
        this.mid = mid;
    }

    public void setPid(Integer pid) {
        this.pid = pid;
    }
    

}
