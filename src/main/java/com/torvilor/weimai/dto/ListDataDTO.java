/*
 * Generic page of results: a list of T plus several int counters. Every JSON key is the field
 * name, because there are no annotations. It extends BaseDTO, so it is Serializable, but
 * serialization succeeds only when the list and its elements are serializable too.
 */
package com.torvilor.weimai.dto;

import java.util.List;

public class ListDataDTO<T> extends BaseDTO {
    /**
     * count, total, other_count and ungroup_num are set independently. Nothing here keeps any of
     * them in step with list.size().
     */
    private int count;
    private List<T> list;
    private int other_count;
    private int total;
    private int ungroup_num;
    private static final long serialVersionUID = -6555696187835093399L;

    public int getCount() {
        return this.count;
    }

    public List<T> getList() {
        return this.list;
    }

    public int getOther_count() {
        return this.other_count;
    }

    public int getTotal() {
        return this.total;
    }

    public int getUngroup_num() {
        return this.ungroup_num;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setList(List<T> list) {
        this.list = list;
    }

    public void setOther_count(int other_count) {
        this.other_count = other_count;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setUngroup_num(int ungroup_num) {
        this.ungroup_num = ungroup_num;
    }
}
