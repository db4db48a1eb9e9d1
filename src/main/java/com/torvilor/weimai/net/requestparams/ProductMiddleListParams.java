/*
 * Holds the paging, sort and filter values for a product list request. Paging starts at page 1
 * with 20 items and sort starts as "desc"; every other field stays null until its setter is
 * called. Getters and setters only copy values and check nothing, so a caller can set num to 0 or
 * a negative number, or reset any field to null.
 */
package com.torvilor.weimai.net.requestparams;

public class ProductMiddleListParams extends BaseRequestParams{
    
    private Integer num = 20;
    private Integer pageno = 1;
    /**
     * Sort starts as "desc" while order has no default, so only the direction is preset.
     */
    private String sort = "desc";
    private String order;
    /**
     * Boxed Integer and String fields let a filter stay null, which is distinct from 0 or an empty
     * string.
     */
    private Integer groupid;
    private String  keyword;
    private Integer param;
    private Integer is_top;
    private Integer is_recommend;
    private Integer is_shelf;
    public Integer getGroupid() {
        return groupid;
    }
    public Integer getIs_recommend() {
        return is_recommend;
    }
    public Integer getIs_shelf() {
        return is_shelf;
    }
    public Integer getIs_top() {
        return is_top;
    }
    public String getKeyword() {
        return keyword;
    }
    public Integer getNum() {
        return num;
    }
    public String getOrder() {
        return order;
    }
    public Integer getPageno() {
        return pageno;
    }
    public Integer getParam() {
        return param;
    }
    public String getSort() {
        return sort;
    }
    public void setGroupid(Integer groupid) {
        this.groupid = groupid;
    }
    public void setIs_recommend(Integer is_recommend) {
        this.is_recommend = is_recommend;
    }
    public void setIs_shelf(Integer is_shelf) {
        this.is_shelf = is_shelf;
    }
    public void setIs_top(Integer is_top) {
        this.is_top = is_top;
    }
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
    public void setNum(Integer num) {
        this.num = num;
    }
    public void setOrder(String order) {
        this.order = order;
    }
    public void setPageno(Integer pageno) {
        this.pageno = pageno;
    }
    public void setParam(Integer param) {
        this.param = param;
    }
    public void setSort(String sort) {
        this.sort = sort;
    }
    
}
