/*
 * Wraps a list of ImData messages under the name list. The list stays null until set, and no copy
 * is taken on get or set.
 */
package com.torvilor.weimai.dto.v4;

import java.io.Serializable;
import java.util.List;

public class ListImData implements Serializable{
    
    private static final long serialVersionUID = -6555696187835093399L;
    private List<ImData> list;
    public List<ImData> getList() {
        return list;
    }
    
    public void setList(List<ImData> list) {
        this.list = list;
    }
}
