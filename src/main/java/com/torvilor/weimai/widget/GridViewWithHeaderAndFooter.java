/*
 * Adds full-row header views above a GridView's items. It wraps the caller's adapter in
 * HeaderAdapter, which places one grid row of cells per header before the real items. Column 0 of
 * each header row holds the header inside a FullWidthLayout measured to the grid's content width.
 * The remaining cells are PlaceholderViews that copy the header's measured height. Every
 * position-based method subtracts the header cell count before asking the wrapped adapter.
 */
package com.torvilor.weimai.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 可以在顶部加整行头部视图的 GridView（addHeaderView 需在 setAdapter 之前调用）。
 * 每个头部占一整行：行首一格放头部（按整行宽度排版），其余格为同高的空白占位。
 * 点击事件的 position 包含头部所占的格子。
 */
public class GridViewWithHeaderAndFooter extends GridView {

    private final List<View> headerViews = new ArrayList<View>();

    public GridViewWithHeaderAndFooter(Context context) {
        super(context);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addHeaderView(View view) {
        // A header already attached elsewhere is detached first, since a view can have only one
        // parent.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        headerViews.add(view);
        // Headers added after setAdapter refresh the wrapped adapter's counts.
        if (getAdapter() instanceof HeaderAdapter) {
            ((HeaderAdapter) getAdapter()).notifyDataSetChanged();
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Each non-null adapter is wrapped, so getAdapter returns the HeaderAdapter, not the
        // caller's adapter.
        super.setAdapter(adapter == null ? null : new HeaderAdapter(adapter));
    }

    private int getColumnCount() {
        int columns = getNumColumns();
        // Falls back to 1 when the grid reports no positive column count, so each header row still
        // takes at least one cell.
        return columns > 0 ? columns : 1;
    }

    private int getAvailableWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    /** 放头部视图的格子：宽度取整行 */
    private class FullWidthLayout extends FrameLayout {

        FullWidthLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Width is 0 before the grid is laid out; the cell's own measure spec is kept then.
            int width = getAvailableWidth();
            if (width > 0) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /** 头部行其余的空白格子：与头部同高 */
    private static class PlaceholderView extends View {

        private final View header;

        PlaceholderView(Context context, View header) {
            super(context);
            this.header = header;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Reads the header's last measured height, so it matches only once the header has been
            // measured.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), header.getMeasuredHeight());
        }
    }

    private class HeaderAdapter extends BaseAdapter {

        private final ListAdapter adapter;

        HeaderAdapter(ListAdapter adapter) {
            this.adapter = adapter;
            // Forwards change and invalidation notices from the wrapped adapter so the grid
            // refreshes too.
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        private int getHeaderCellCount() {
            // With 2 headers and 3 columns there are 6 header cells, and position 7 maps to
            // wrapped position 1.
            return headerViews.size() * getColumnCount();
        }

        @Override
        public int getCount() {
            return getHeaderCellCount() + adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            int headerCells = getHeaderCellCount();
            return position < headerCells ? null : adapter.getItem(position - headerCells);
        }

        @Override
        public long getItemId(int position) {
            int headerCells = getHeaderCellCount();
            return position < headerCells ? -1 : adapter.getItemId(position - headerCells);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Header cells are disabled, so this is true only with no headers and every wrapped
            // item enabled.
            return headerViews.isEmpty() && adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            int headerCells = getHeaderCellCount();
            return position >= headerCells && adapter.isEnabled(position - headerCells);
        }

        @Override
        public int getViewTypeCount() {
            // One extra type is reserved, and wrapped types are shifted up by 1 to stay within the
            // count.
            return adapter.getViewTypeCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            int headerCells = getHeaderCellCount();
            if (position < headerCells) {
                // Header cells use the ignore type so the grid never recycles them into item
                // positions.
                return IGNORE_ITEM_VIEW_TYPE;
            }
            int type = adapter.getItemViewType(position - headerCells);
            return type == IGNORE_ITEM_VIEW_TYPE ? type : type + 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int headerCells = getHeaderCellCount();
            if (position >= headerCells) {
                return adapter.getView(position - headerCells, convertView, parent);
            }
            // In a 3-column grid, position 3 is header 1 at column 0 and gets the header
            // container; position 4 gets a placeholder.
            View header = headerViews.get(position / getColumnCount());
            if (position % getColumnCount() != 0) {
                return new PlaceholderView(getContext(), header);
            }
            // Reusing the existing container keeps each header wrapped only once across getView
            // calls.
            if (header.getParent() instanceof FullWidthLayout) {
                return (View) header.getParent();
            }
            if (header.getParent() instanceof ViewGroup) {
                ((ViewGroup) header.getParent()).removeView(header);
            }
            FullWidthLayout container = new FullWidthLayout(getContext());
            container.addView(header);
            return container;
        }
    }
}
