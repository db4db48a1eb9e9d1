/*
 * Holds one page of results of any type T with page number, page size, total count and total
 * pages; the class does not check that these numbers agree with each other or with the size of the
 * result list.
 */
package com.torvilor.weimai.dto;

import java.io.Serializable;
import java.util.List;

public class PageDTO<T> implements Serializable {
    private static final long serialVersionUID = -5235088776367349488L;
    private int pageNo;
    private int pageSize;
    private int totalCount;
    private int totalPages;
    private List<T> result;

    public int getPageNo() {
        return this.pageNo;
    }

    public int getPageSize() {
        return this.pageSize;
    }

    public int getTotalCount() {
        return this.totalCount;
    }

    public int getTotalPages() {
        return this.totalPages;
    }

    public List<T> getResult() {
        return this.result;
    }
}
