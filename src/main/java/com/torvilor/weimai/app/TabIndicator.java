/*
 * Builds a custom tab indicator view by inflating a layout resource and writing a title into its
 * android.R.id.title TextView.
 */
package com.torvilor.weimai.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

public class TabIndicator {
    private int layoutRes;
    private Context context;
    private final CharSequence title;

    public TabIndicator(Context context, CharSequence title) {
        this.context = context;
        this.title = title;
    }

    public TabIndicator(Context context, CharSequence label, int layoutRes) {
        this(context, label);
        this.layoutRes = layoutRes;
    }

    public View createTabView(TabHost tabHost) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing the tab widget as parent gives the view proper layout params, and false leaves
        // attaching it to the caller.
        View tabIndicator = inflater.inflate(layoutRes, tabHost.getTabWidget(),
                false);
        // The layout must contain a TextView with id android.R.id.title, or this cast or setText
        // fails.
        TextView tv = (TextView) tabIndicator.findViewById(android.R.id.title);
        tv.setText(title);
        return tabIndicator;
    }
}
