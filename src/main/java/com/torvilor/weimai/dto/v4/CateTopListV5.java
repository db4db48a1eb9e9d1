/*
 * Wraps the top-level list of CategaryItemV5 categories, readable only through its getter.
 */
package com.torvilor.weimai.dto.v4;

import java.util.List;

public class CateTopListV5 extends BaseModel {
    private static final long serialVersionUID = 4265134381914654940L;
    private List<CategaryItemV5> toplevellist;

    public List<CategaryItemV5> getToplevellist() {
        return this.toplevellist;
    }
}
