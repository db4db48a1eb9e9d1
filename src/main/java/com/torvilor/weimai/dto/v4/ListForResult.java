/*
 * Wraps one value of type T, which may itself be a list, under the name list.
 */
package com.torvilor.weimai.dto.v4;

public class ListForResult<T> extends BaseModel {
    private static final long serialVersionUID = -5759075817849883528L;
    private T list;

    public T getList() {
        return this.list;
    }
}
