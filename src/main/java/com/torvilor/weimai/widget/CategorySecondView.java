/*
 * Renders a second-level category as an icon, a title and a grid of its third-level children. The
 * inner adapter fills the grid with CategoryThirdItemView cells. bindData copies the children into
 * a local list and records their count. The grid height is then set to fit every row, so all
 * children are visible at once. The operation area opens HotSuggestActivity for the category's id.
 */
package com.torvilor.weimai.widget;

import android.content.Context;
import android.content.Intent;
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
import com.torvilor.weimai.activity.HotSuggestActivity;
import com.torvilor.weimai.dto.v4.CategarySecondItemV5;
import com.torvilor.weimai.dto.v4.CategaryThirdItemV5;
import com.torvilor.weimai.util.DensityUtil;
import com.torvilor.weimai.util.ImageOptions;

import java.util.ArrayList;
import java.util.List;

public class CategorySecondView extends RelativeLayout {
    private LinearLayout operationLayout;

    private GridView gridView;
    private ImageView imageView;
    private TextView titleView;

    private int position;
    private CategarySecondItemV5 item;
    private CategoryThirdAdapter adapter;
    /**
     * Copy of the current item's children that backs the adapter; it is cleared and refilled on
     * each rebind.
     */
    private List<CategaryThirdItemV5> items = new ArrayList<CategaryThirdItemV5>();
    /**
     * Child count captured at bind time, used by updateGridHeight for the row count.
     */
    private int itemCount = 0;

    private RelativeLayout.LayoutParams originalParams;
    private RelativeLayout.LayoutParams gridParams;

    public CategorySecondView(Context context) {
        super(context);
        initViews();
    }

    private void bindData() {
        ImageLoader.getInstance().displayImage(item.getIcon(), imageView, ImageOptions.getProductOptions());
        titleView.setText(item.getText());

        items.clear();
        // A null child list is treated as empty, which yields a grid height of 0.
        if (item.getChildren() != null) {
            items.addAll(item.getChildren());
        }

        itemCount = items.size();

        // An id of -1 hides the area whose click would start HotSuggestActivity with that id as
        // key_class_id.
        if (item.getId() == -1) {
            operationLayout.setVisibility(View.GONE);
        } else {
            operationLayout.setVisibility(View.VISIBLE);
        }

        updateGridHeight();
    }

    private void initViews() {
        inflate(getContext(), R.layout.vw_product_cate_area_itemv5, this);

        imageView = (ImageView) findViewById(R.id.img_hot);
        titleView = (TextView) findViewById(R.id.tv_title);

        operationLayout = (LinearLayout) findViewById(R.id.opr_ly);

        gridView = (GridView) findViewById(R.id.grid_cates);
        originalParams = (RelativeLayout.LayoutParams) gridView.getLayoutParams();
        gridParams = (RelativeLayout.LayoutParams) gridView.getLayoutParams();

        adapter = new CategoryThirdAdapter(getContext());
        gridView.setAdapter(adapter);

        operationLayout.setOnClickListener(clickListener);
    }

    public void updateGridHeight() {
        // two items per row, 64dp per row
        gridParams.height = DensityUtil.dp2px(getContext(), 64.0F) * ((itemCount + 1) / 2);
        gridView.setLayoutParams(gridParams);

        // Refreshes the cells from the refilled list after the height change.
        adapter.notifyDataSetChanged();
    }

    public void setData(CategarySecondItemV5 item, int position) {
        this.position = position;

        // A different non-null item triggers a full rebind; the same object only updates position.
        if (item != null && this.item != item) {
            this.item = item;
            bindData();
        }
    }

    public class CategoryThirdAdapter extends BaseAdapter {

        public CategoryThirdAdapter(Context context) {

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
            CategoryThirdItemView view = null;
            if (itemView == null) {
                view = new CategoryThirdItemView(getContext());
            } else {
                view = (CategoryThirdItemView) itemView;
            }
            view.setData(items.get(position), position);
            return view;
        }
    }

    public void setExpends(boolean expends) {

        updateGridHeight();
    }

    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.opr_ly:
                // Clicks before the first non-null setData do nothing, since item is still null.
                if (item != null) {
                    Intent intent = new Intent(getContext(), HotSuggestActivity.class);
                    intent.putExtra("key_class_id", item.getId());
                    getContext().startActivity(intent);
                }
                break;
            }
        }
    };
}
