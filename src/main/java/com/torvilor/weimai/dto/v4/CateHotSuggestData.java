/*
 * Pairs a list of CategaryItemV5 levels with a ListData page of MarkectProductFeed entries, both
 * only read here.
 */
package com.torvilor.weimai.dto.v4;

import java.util.List;

public class CateHotSuggestData extends BaseModel {
    private static final long serialVersionUID = -4359069014570163988L;
    private List<CategaryItemV5> levelList;
    private ListData<MarkectProductFeed> listData;

    public List<CategaryItemV5> getLevelList() {
        return this.levelList;
    }

    public ListData<MarkectProductFeed> getListData() {
        return this.listData;
    }
}
