/*
 * Holds one category content view: second-level categories, each with third-level children, and a
 * list of suggested CategaryItemV5 entries.
 */
package com.torvilor.weimai.dto.v4;

import java.util.List;

public class CateContentListV5 extends BaseModel {
    private static final long serialVersionUID = 4045328317163995104L;
    private List<CategarySecondItemV5> levellist;
    private List<CategaryItemV5> suggestlist;

    public List<CategarySecondItemV5> getLevellist() {
        return this.levellist;
    }

    public List<CategaryItemV5> getSuggestlist() {
        return this.suggestlist;
    }
}
