/*
 * Lays out choice items as a vertical stack of two-column rows, rebuilding all child views on each
 * setItems call.
 */
package com.torvilor.weimai.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.torvilor.weimai.dto.v4.ChoiceItems;

import java.util.List;

/**
 * 精选区：每行两个精选项
 */
public class ChoiceAreaView extends LinearLayout {

    public ChoiceAreaView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public ChoiceAreaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setItems(List<ChoiceItems> items) {
        removeAllViews();
        if (items == null) {
            return;
        }
        LinearLayout row = null;
        for (int i = 0; i < items.size(); i++) {
            // Even indexes start a new row, so row is always set before the first addView; with 3
            // items the rows hold items 0 and 1, then item 2.
            if (i % 2 == 0) {
                row = new LinearLayout(getContext());
                row.setOrientation(HORIZONTAL);
                addView(row, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            NewChoiceItemHView itemView = new NewChoiceItemHView(getContext());
            itemView.setData(items.get(i), i);
            // Zero width with weight 1 splits each row into equal halves.
            row.addView(itemView, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        // An empty list adds no rows and no filler.
        if (items.size() % 2 == 1) {
            // 补一个空位，保持两列等宽
            row.addView(new LinearLayout(getContext()), new LayoutParams(0, 0, 1));
        }
    }
}
