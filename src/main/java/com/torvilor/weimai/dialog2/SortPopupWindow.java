/*
 * Full-screen list popup of choices taken from string resources: type 0 gives two entries and any
 * other value gives six. The constructor fills the items before inflating, then binds them to a
 * ListView whose adapter marks the entry equal to the selected label with red text and a visible
 * check icon. Tapping a row passes its label to onSelect, and dismissing restores the activity
 * window alpha and calls onConfirm.
 */
package com.torvilor.weimai.dialog2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torvilor.weimai.R;
import com.torvilor.weimai.widget.OrderOperationListener;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class SortPopupWindow extends PopupWindow implements View.OnClickListener {
    private View contentView;
    private Context context;
    private ListView listView;
    private SortAdapter adapter;
    private OrderOperationListener callback;
    /**
     * Labels shown in order; their text is what onSelect receives and what selected is compared
     * against.
     */
    private List<String> items = new ArrayList<>();
    /**
     * Matched by string equality against each item; it must be non-null when rows are drawn, since
     * equals is called on it.
     */
    private String selected;
    private int type;//0-上架或下架,1-其它排序方式
    private WindowManager.LayoutParams windowParams;

    public SortPopupWindow(Activity context, WindowManager.LayoutParams params, int type, OrderOperationListener listener, String selected) {
        super(context);
        this.callback = listener;
        this.type = type;
        this.windowParams = params;
        this.context = context;
        // loadItems reads only type and context, so it has to follow those two assignments.
        loadItems();
        this.selected = selected;
        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.vw_pop_listview, null);
        listView = (ListView) contentView.findViewById(R.id.pop_listview);
        adapter = new SortAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only reports the tapped label. The popup is not dismissed here and selected is
                // not updated, so the check mark stays where it was until the caller acts.
                callback.onSelect(items.get(position));
            }
        });
        setContentView(contentView);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        this.setBackgroundDrawable(dw);
    }

    /**
     * Appends without clearing, so each further call adds the same entries again.
     */
    public void loadItems() {
        if (type == 0) {
            items.add(context.getString(R.string.filter_onsale));
            items.add(context.getString(R.string.filter_offline));
        } else {
            items.add(context.getString(R.string.filter_time));
            items.add(context.getString(R.string.filter_sales));
            items.add(context.getString(R.string.filter_pprice));
            items.add(context.getString(R.string.filter_price));
            items.add(context.getString(R.string.filter_fav));
            items.add(context.getString(R.string.filter_stock));
        }
    }

    public class SortAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            String itemLabel = items.get(position);
            SortHolder holder = null;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.vw_listitem_pop, null);
                holder = new SortHolder();
                holder.label = (TextView) convertView.findViewById(R.id.simple_contentid);
                holder.checkIcon = (ImageView) convertView.findViewById(R.id.item_img);
                convertView.setTag(holder);
            } else {
                holder = (SortHolder) convertView.getTag();
            }
            // Styling is reapplied on every call because a recycled row may carry the previous
            // row's check state.
            if (selected.equals(itemLabel)) {
                holder.label.setTextColor(Color.parseColor("#db2013"));
                holder.checkIcon.setVisibility(View.VISIBLE);
            } else {
                holder.label.setTextColor(Color.parseColor("#6f727b"));
                holder.checkIcon.setVisibility(View.INVISIBLE);
            }
            holder.label.setText(itemLabel);
            return convertView;
        }
    }

    @Override
    public void dismiss() {
        // Every dismissal resets the activity window alpha to 1 through the params passed in, then
        // calls onConfirm; the cast holds because the constructor takes an Activity.
        super.dismiss();
        this.windowParams.alpha = 1f;
        ((Activity) context).getWindow().setAttributes(windowParams);
        callback.onConfirm();
    }

    public static class SortHolder {
        public TextView label;
        public ImageView checkIcon;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }
}
