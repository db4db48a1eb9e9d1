/*
 * Shows every top-level category in a full-window grid and reports the tapped position back to the
 * caller through a Handler. The grid reads its rows straight from the static
 * CateFragment.categoryData, so that data must be loaded before the dialog is shown. The row whose
 * text equals the categoryName passed in is drawn in red with its selected icon. Tapping the
 * search bar opens SearchActivity, and tapping the area with id pagerall closes the dialog.
 */
package com.torvilor.weimai.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvilor.weimai.R;
import com.torvilor.weimai.activity.SearchActivity;
import com.torvilor.weimai.dto.v4.CategaryItemV5;
import com.torvilor.weimai.fragment.CateFragment;
import com.torvilor.weimai.util.ImageOptions;

/**
 * 弹出所有分类
 */
public class CategoryAllDialog extends Dialog implements View.OnClickListener{

    private GridView gridView;
    private CategoryAllAdapter adapter;

    /**
     * Receives the message built in the grid's item click listener.
     */
    private Handler handler;
    /**
     * Text of the category to highlight. It must be non-null, since getView calls equals on it for
     * every row.
     */
    private String categoryName;


    public CategoryAllDialog(Context context, String categoryName, Handler handler) {
        super(context, R.style.NodimDialogTheme);
        this.categoryName = categoryName;
        this.handler = handler;
    }

    /**
     * Only the pagerall view is wired to this listener, so any click here just closes the dialog.
     */
    @Override
    public void onClick(View view) {
        view.getId();
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_markect_categoryallv5);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        findViewById(R.id.default_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), SearchActivity.class);
                // Opens the search screen without closing this dialog.
                getContext().startActivity(intent);
            }
        });

        adapter = new CategoryAllAdapter(this.getContext());
        gridView = (GridView) findViewById(R.id.grid_markect_all);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // arg1 is fixed at 1, and arg2 carries the grid position. That position indexes
                // the same toplevellist the adapter reads, so the third tile sends arg2 = 2.
                Message msg = handler.obtainMessage();
                msg.arg1 = 1;
                msg.arg2 = i;
                // dispatchMessage runs the handler's callback at once on this thread instead of
                // queueing it, so the caller has handled the pick before dismiss runs.
                handler.dispatchMessage(msg);
                dismiss();
            }
        });
        findViewById(R.id.pagerall).setOnClickListener(this);
    }



    public class CategoryAllAdapter extends BaseAdapter {
        private LayoutInflater inflater = null;

        public CategoryAllAdapter(Context context) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows, but categoryData itself must not be null or this
            // throws.
            return CateFragment.categoryData.getToplevellist() == null? 0 :CateFragment.categoryData.getToplevellist().size();
        }

        @Override
        public Object getItem(int i) {
            // No item object is returned; the click listener works from the position alone.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            CategaryItemV5 item = CateFragment.categoryData.getToplevellist().get(i);
            CategoryAllViewHolder holder;
            if (view == null) {
                // A view is inflated only when no recycled view is offered. The holder kept in the
                // tag saves the findViewById lookups on reuse.
                view = inflater.inflate(R.layout.vw_tab_cate_item, viewGroup, false);
                holder = new CategoryAllViewHolder();
                holder.title = (TextView) view.findViewById(R.id.title_tab);
                holder.icon = (ImageView) view.findViewById(R.id.img_tab);
                view.setTag(holder);
            } else {
                holder = (CategoryAllViewHolder) view.getTag();
            }
            holder.title.setText(CateFragment.categoryData.getToplevellist().get(i).getText());
            // The category whose text matches categoryName gets the red color and the selected
            // icon, and every other row gets grey and the normal icon. Both branches set color and
            // image because recycled views keep the previous row's look.
            if(categoryName.equals(CateFragment.categoryData.getToplevellist().get(i).getText())){
                holder.title.setTextColor(Color.parseColor("#db2013"));
                ImageLoader.getInstance().displayImage(CateFragment.categoryData.getToplevellist().get(i).getIcon_selected(), holder.icon, ImageOptions.getProductOptions());

            }else{
                holder.title.setTextColor(Color.parseColor("#6f727b"));
                ImageLoader.getInstance().displayImage(CateFragment.categoryData.getToplevellist().get(i).getIcon(), holder.icon, ImageOptions.getProductOptions());
            }
            // The size is in scaled pixels, the unit the single-argument setTextSize uses.
            holder.title.setTextSize(13);
            return view;
        }
    }

    /**
     * Views of one grid cell, cached in the cell's tag.
     */
    public static class CategoryAllViewHolder {
        public TextView title;
        public ImageView icon;
    }



}
