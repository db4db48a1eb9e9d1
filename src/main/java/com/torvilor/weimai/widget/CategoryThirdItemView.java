/*
 * Shows one third-level category cell with an icon and its text. On tap it opens
 * SearchResultActivity to search for that text, passing the category id as search_client_id.
 * setData must bind an item before the cell is tapped, because the click handler reads it.
 */
package com.torvilor.weimai.widget;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvilor.weimai.R;
import com.torvilor.weimai.activity.SearchResultActivity;
import com.torvilor.weimai.dto.v4.CategaryThirdItemV5;
import com.torvilor.weimai.util.ImageOptions;

public class CategoryThirdItemView extends RelativeLayout {
    private ImageView imageView;
    private TextView titleView;
    private TextView descView;

    private int position;
    private CategaryThirdItemV5 item;
    
    public CategoryThirdItemView(Context context) {
        super(context);
        initViews();
    }

    private void bindData() {
        ImageLoader.getInstance().displayImage(item.getIcon(), imageView, ImageOptions.getProductOptions());
        // Both text views show the same text.
        descView.setText(item.getText());
        titleView.setText(item.getText());
    }

    private void initViews() {
        inflate(getContext(), R.layout.vw_product_cate_itemv5, this);

        imageView = (ImageView) findViewById(R.id.img_hot);
        descView = (TextView) findViewById(R.id.tv_desc);
        titleView = (TextView) findViewById(R.id.tv_title);
        
        setBackgroundColor(getResources().getColor(R.color.white));
        setOnClickListener(clickListener);
    }

    public void setData(CategaryThirdItemV5 item, int position) {
        this.position = position;

        // Rebinding runs only for a non-null item that is a different object, so recycled cells
        // given the same item skip the image reload.
        if (item != null && this.item != item) {
            this.item = item;
            bindData();
        }
    }
    
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // item is read when the tap happens; the listener is attached in initViews, so a tap
            // before setData has bound an item fails here.
            Intent intent = new Intent(CategoryThirdItemView.this.getContext(), SearchResultActivity.class);
            intent.putExtra("search_content", item.getText());
            // search_type and search_from are the same constants for every cell; only the text and
            // id vary.
            intent.putExtra("search_type", 0);
            intent.putExtra("search_from", -1);
            intent.putExtra("search_client_id", item.getId());
            CategoryThirdItemView.this.getContext().startActivity(intent);
        }
    };
}
