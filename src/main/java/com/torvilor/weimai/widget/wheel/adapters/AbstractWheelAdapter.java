/*
 * Turns a wheel's item index into a view: getItem hands off to getItemView, which inflates
 * itemResource only when no view is passed in for reuse, then writes the subclass's getItemText
 * into the chosen TextView.
 */
package com.torvilor.weimai.widget.wheel.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 滚轮的文字项适配器：用 itemResource 布局生成每一项，把 getItemText() 填进 itemTextResource 指定的 TextView
 * （itemTextResource 为 0 时布局本身就是 TextView）。
 */
public abstract class AbstractWheelAdapter {

    private final Context context;
    private final int itemResource;
    private int itemTextResource;

    protected AbstractWheelAdapter(Context context, int itemResource, int itemTextResource) {
        this.context = context;
        this.itemResource = itemResource;
        this.itemTextResource = itemTextResource;
    }

    public abstract int getItemsCount();

    protected abstract CharSequence getItemText(int index);

    /**
     * Views bound after this call, reused convertViews included, are searched with the new id.
     */
    public void setItemTextResource(int itemTextResource) {
        this.itemTextResource = itemTextResource;
    }

    /** 滚轮取第 index 项的视图 */
    public View getItem(int index, View convertView, ViewGroup parent) {
        return getItemView(index, convertView, parent);
    }

    /** 生成（或复用 convertView）第 index 项的视图并填上文字 */
    public View getItemView(int index, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(itemResource, parent, false);
        }
        // A nonzero id missing from the layout gives null, so no text is set. A view that is not a
        // TextView throws ClassCastException.
        TextView textView = (TextView) (itemTextResource == 0 ? view : view.findViewById(itemTextResource));
        if (textView != null) {
            textView.setText(getItemText(index));
        }
        return view;
    }
}
