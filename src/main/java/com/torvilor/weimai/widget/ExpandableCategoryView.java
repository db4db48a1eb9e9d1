/*
 * Renders a top-level category with icon, title and a grid of ClassicItemView children. When there
 * are more than six children, the grid starts collapsed at a fixed height and an expand/collapse
 * toggle is shown. The expanded flag is stored on the bound item, not the view. A view later bound
 * to that same object restores its state from the flag. setData must run first, because
 * updateLayout and setExpends both read item.
 */
package com.torvilor.weimai.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvilor.weimai.R;
import com.torvilor.weimai.dto.v4.ClassicItems;
import com.torvilor.weimai.util.DensityUtil;
import com.torvilor.weimai.util.ImageOptions;

import java.util.ArrayList;
import java.util.List;

public class ExpandableCategoryView extends RelativeLayout {
    private ImageView expandIconView;
    private TextView expandTextView;
    private LinearLayout operationLayout;

    private GridView gridView;
    private ImageView imageView;
    private TextView titleView;

    private int position;
    private ClassicItems item;
    private ClassicItemsAdapter adapter;
    /**
     * Copy of the bound item's children that backs the adapter; it is cleared and refilled on each
     * rebind.
     */
    private List<ClassicItems> items = new ArrayList<ClassicItems>();
    /**
     * Child count captured at bind time; the toggle visibility and grid height both use it.
     */
    private int itemCount = 0;

    private RelativeLayout.LayoutParams collapsedParams;
    private RelativeLayout.LayoutParams expandedParams;
    
    public ExpandableCategoryView(Context context) {
        super(context);
        initViews();
    }

    private void bindData() {
        ImageLoader.getInstance().displayImage(item.getIcon(), imageView, ImageOptions.getProductOptions());
        titleView.setText(item.getText());
        
        items.clear();
        // addAll throws on a null list, so every item bound here needs non-null children.
        items.addAll(item.getChildren());
        itemCount = items.size();

        // The toggle appears only when there are more than six children.
        if (itemCount <= 6) {
            operationLayout.setVisibility(View.GONE);
        } else {
            operationLayout.setVisibility(View.VISIBLE);
        }
        
        updateLayout();
    }

    private void initViews() {
        inflate(getContext(), R.layout.vw_product_cate_area_item, this);

        imageView = (ImageView) findViewById(R.id.img_hot);
        titleView = (TextView) findViewById(R.id.tv_title);
        
        operationLayout = (LinearLayout) findViewById(R.id.opr_ly);
        expandTextView = (TextView) findViewById(R.id.tv_opr);
        expandIconView = (ImageView) findViewById(R.id.img_opr);
 
        gridView = (GridView) findViewById(R.id.grid_cates);
        collapsedParams = (RelativeLayout.LayoutParams) gridView.getLayoutParams();
        expandedParams = (RelativeLayout.LayoutParams) gridView.getLayoutParams();
        
        adapter = new ClassicItemsAdapter(getContext());
        gridView.setAdapter(adapter);
        
        operationLayout.setOnClickListener(clickListener);
    }
    
    public void updateLayout() {
        // collapsed grids with more than six items get a fixed height
        if (item.isExpends() || itemCount <= 6) {
            // One 64dp row per two children, rounded up by integer division. For example, 7
            // children give 4 rows, 256dp, and 6 children give 3 rows, 192dp.
            expandedParams.height = DensityUtil.dp2px(getContext(), 64.0F) * ((itemCount + 1)/2);
            gridView.setLayoutParams(expandedParams);
        } else {
            // The collapsed height is a fixed 194dp whatever the count, whether 7 or 20 children.
            collapsedParams.height = DensityUtil.dp2px(getContext(), 194.0F);
            gridView.setLayoutParams(collapsedParams);
        }
        
        // The label and icon follow the stored flag even when the toggle itself is hidden.
        if (item.isExpends()) {
            expandTextView.setText("收起");
            expandIconView.setImageResource(R.drawable.ic_markect_expended);
        } else {
            expandTextView.setText("展开");
            expandIconView.setImageResource(R.drawable.ic_expend_all);
        }
        
        // Refreshes the cells so they reflect the refilled list after the height change.
        adapter.notifyDataSetChanged();
    }

    public void setData(ClassicItems item, int position) {
        this.position = position;

        // Rebinding, and with it layout recalculation, runs only for a different non-null item
        // object.
        if (item != null && this.item != item) {
            this.item = item;
            bindData();
        }
    }

    public class ClassicItemsAdapter extends BaseAdapter {

        public ClassicItemsAdapter(Context context) {

        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int index) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View itemView, ViewGroup parent) {
            // Recycled cells are cast back to ClassicItemView, which holds because this adapter
            // creates no other cell type.
            ClassicItemView view = null;
            if (itemView == null) {
                view = new ClassicItemView(getContext());
            } else {
                view = (ClassicItemView) itemView;
            }
            view.setData(items.get(position), position);
            return view;
        }
    }
    
    public void setExpends(boolean expends) {
        
        // Writing the flag into the data object lets the state outlive this view. Another view
        // bound to the same item reads the flag back in updateLayout.
        item.setExpends(expends);
        updateLayout();
    }

    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.opr_ly:
                // Each tap inverts the item's current flag and recomputes height, label and icon.
                setExpends(!item.isExpends());
                break;
            }
        }
    };
}
