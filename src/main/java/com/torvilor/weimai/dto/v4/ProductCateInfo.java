/*
 * Holds one category or group entry with a name, two sequence numbers, a total and some selection
 * state. There is an int isSel and a separate boolean sel. The boolean showDel sits next to them.
 */
package com.torvilor.weimai.dto.v4;

public class ProductCateInfo extends BaseModel {
    private static final long serialVersionUID = -3895055403775905182L;
    private int id;
    private String name;
    /**
     * orgSeq and sortSeq are separate values, and setting one never changes the other.
     */
    private int orgSeq;
    private int sortSeq;
    /**
     * This int is unrelated to the boolean sel below, even though the getter isSel() returns sel
     * and getIsSel() returns this field, so code must pick the one it means.
     */
    private int isSel = 0;
    /**
     * An Integer, so it is null until set, and unboxing it then throws.
     */
    private Integer total;
    /**
     * Both booleans start false, and only their setters change them.
     */
    private boolean showDel = false;
    private boolean sel = false;


    public int getId() {
        return id;
    }

    public int getIsSel() {
        return isSel;
    }

    public String getName() {
        return name;
    }

    public int getOrgSeq() {
        return orgSeq;
    }

    public int getSortSeq() {
        return sortSeq;
    }

    public Integer getTotal() {
        return total;
    }

    public boolean isSel() {
        return sel;
    }

    public boolean isShowDel() {
        return showDel;
    }

    
    public void setId(int id) {
        this.id = id;
    }

    public void setIsSel(int isSel) {
        this.isSel = isSel;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrgSeq(int orgSeq) {
        this.orgSeq = orgSeq;
    }

    public void setSel(boolean sel) {
        this.sel = sel;
    }

    public void setShowDel(boolean showDel) {
        this.showDel = showDel;
    }

    public void setSortSeq(int sortSeq) {
        this.sortSeq = sortSeq;
    }

    public void setTotal(Integer total) {
        this.total = total;
    }

}
