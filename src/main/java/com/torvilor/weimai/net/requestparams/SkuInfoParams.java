/*
 * Pairs a specification pid with its name:value string for looking up one SKU; both start null.
 */
package com.torvilor.weimai.net.requestparams;

public class SkuInfoParams extends BaseRequestParams{

    private Integer pid ; //规格的pid，即属性组合的Key
    //规格值组合 格式：一级规格名称:规格值;二级规格名称:规格值
    private String namevalue;
    
    public String getNamevalue() {
        return namevalue;
    }
    public Integer getPid() {
        return pid;
    }
    /**
     * A value in the noted format looks like Color:Red;Size:L, a level-one pair then a level-two
     * pair joined by a semicolon.
     */
    public void setNamevalue(String namevalue) {
        this.namevalue = namevalue;
    }
    public void setPid(Integer pid) {
        this.pid = pid;
    }
    
    
}
