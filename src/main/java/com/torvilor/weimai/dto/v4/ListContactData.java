/*
 * Wraps a list of ContactMsg under the name list. It implements Serializable directly instead of
 * extending BaseModel, and the list stays null until it is set.
 */
package com.torvilor.weimai.dto.v4;

import java.io.Serializable;
import java.util.List;

public class ListContactData implements Serializable{
    
    private static final long serialVersionUID = -6555696187835093399L;
    private List<ContactMsg> list;
    public List<ContactMsg> getList() {
        return list;
    }
    public void setList(List<ContactMsg> list) {
        this.list = list;
    }
    
    
    
}
