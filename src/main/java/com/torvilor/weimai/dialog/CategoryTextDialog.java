/*
 * Shows a grid of text-only categories and remembers which one the user taps. The caller fills it
 * with setItems, may preset a highlighted row with setSelectedPosition, and reads
 * getSelectedPosition after the dialog closes. A tap stores the position and dismisses, while the
 * back button and the pagerall area dismiss without changing it. Both setters work before and
 * after onCreate, because they refresh the adapter only once it exists.
 */
package com.torvilor.weimai.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.torvilor.weimai.R;
import com.torvilor.weimai.dto.v4.CategaryItemV5;

import java.util.ArrayList;
import java.util.List;

/**
 * 只有文字的分类
 */

public class CategoryTextDialog extends Dialog implements View.OnClickListener {

    private GridView gridView;
    private CategoryTextAdapter adapter;

    private List<CategaryItemV5> items = new ArrayList<>();
    /**
     * -1 means no row is selected; any other value is an index into items and is drawn in red.
     */
    private int selectedPosition = -1;


    public CategoryTextDialog(@NonNull Context context) {
        super(context, R.style.NodimDialogTheme);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Redraws at once if the grid is already built, so the new row turns red and the old one grey.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Copies the entries into the dialog's own list, so later changes to the caller's list do not
     * show up. The argument must not be null.
     */
    public void setItems(List<CategaryItemV5> items) {
        this.items.clear();
        this.items.addAll(items);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View view) {
        view.getId();
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_category_text);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        ((TextView)findViewById(android.R.id.title)).setText(getContext().getString(R.string.hot_suggest));
        // The back button in the title bar is hidden by default and is made visible here.
        View back = findViewById(R.id.title_left_button);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        adapter = new CategoryTextAdapter(this.getContext());
        gridView = (GridView) findViewById(R.id.grid_markect_all);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The new position is not redrawn here because the dialog closes right away. The
                // caller picks it up through getSelectedPosition.
                selectedPosition = i;
                dismiss();
            }
        });
        // Any tap on this area closes the dialog and leaves selectedPosition as it was.
        findViewById(R.id.pagerall).setOnClickListener(this);
    }

    public class CategoryTextAdapter extends BaseAdapter {
        private LayoutInflater inflater = null;

        public CategoryTextAdapter(Context context) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return CategoryTextDialog.this.items.size();
        }

        @Override
        public Object getItem(int position) {
            return CategoryTextDialog.this.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            CategaryItemV5 item = CategoryTextDialog.this.items.get(i);
            CategoryTextViewHolder holder;
            if (view == null) {
                view = inflater.inflate(R.layout.tab_top, viewGroup, false);
                holder = new CategoryTextViewHolder();
                holder.title = (TextView) view.findViewById(R.id.justText);
                view.setTag(holder);
            } else {
                holder = (CategoryTextViewHolder) view.getTag();
            }

            // Each bind sets the color in both branches, since recycled cells keep the previous
            // cell's color.
            if (CategoryTextDialog.this.selectedPosition == i) {
                holder.title.setTextColor(Color.parseColor("#db2013"));
            } else {
                holder.title.setTextColor(Color.parseColor("#6f727b"));
            }
            holder.title.setText(item.getText());
            holder.title.setTextSize(15);
            return view;
        }
    }

    public static class CategoryTextViewHolder {
        public TextView title;
    }

}
