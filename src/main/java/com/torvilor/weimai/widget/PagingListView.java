/*
 * A plain ListView subclass that only adds the PagingCallback interface; nothing in this class
 * ever calls loadPage.
 */
package com.torvilor.weimai.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 分页列表；适配器实现 PagingCallback 来加载各页数据
 */
public class PagingListView extends ListView {

    public interface PagingCallback {
        void loadPage(int pageNo);
    }

    public PagingListView(Context context) {
        super(context);
    }

    public PagingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
