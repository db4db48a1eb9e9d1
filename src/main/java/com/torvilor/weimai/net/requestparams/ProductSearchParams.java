/*
 * Carries an item-name search with paging, starting at page 1 with 20 items per page; itemname
 * stays null until set, and the setters accept any value, null included.
 */
package com.torvilor.weimai.net.requestparams;

public class ProductSearchParams extends BaseRequestParams {

    private String itemname;
    private Integer page = 1;
    private Integer num = 20;
    
    public String getItemname() {
        return itemname;
    }
    public Integer getNum() {
        return num;
    }
    public Integer getPage() {
        return page;
    }
    public void setItemname(String itemname) {
        this.itemname = itemname;
    }
    public void setNum(Integer num) {
        this.num = num;
    }
    public void setPage(Integer page) {
        this.page = page;
    }

    
}
