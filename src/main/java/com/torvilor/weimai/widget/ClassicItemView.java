/*
 * Shows one category cell with an icon and text, and tints a padding strip by position parity. On
 * tap it opens SearchResultActivity to search for the item's text, passing the item's id parsed as
 * an int. setData must have bound an item before a tap, because the click handler reads it.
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
import com.torvilor.weimai.dto.v4.ClassicItems;
import com.torvilor.weimai.util.ImageOptions;

public class ClassicItemView extends RelativeLayout {
    
    private ImageView imageView;
    private TextView titleView;
    private TextView descView;
    private View paddingView;

    private int position;
    private ClassicItems item;
    
    public ClassicItemView(Context context) {
        super(context);
        initViews();
    }

    private void bindData() {
        // Image, text and padding colour are all applied here, so each depends on bindData having
        // run.
        ImageLoader.getInstance().displayImage(item.getIcon(), imageView, ImageOptions.getProductOptions());
        descView.setText(item.getText());
        // Both text views show the same text.
        titleView.setText(item.getText());
        
        // odd positions get a white padding background, even ones gray
        if (position%2 == 1) {
            paddingView.setBackgroundResource(R.drawable.bg_color_white);
        } else {
            paddingView.setBackgroundResource(R.drawable.bg_color_gray);
        }
    }

    private void initViews() {
        inflate(getContext(), R.layout.vw_product_cate_item, this);

        imageView = (ImageView) findViewById(R.id.img_hot);
        descView = (TextView) findViewById(R.id.tv_desc);
        titleView = (TextView) findViewById(R.id.tv_title);

        paddingView = findViewById(R.id.paddiingright);
        
        setBackgroundColor(getResources().getColor(R.color.white));
        setOnClickListener(clickListener);
    }

    public void setData(ClassicItems item, int position) {
        // position is stored on every call, but the padding colour uses it only inside bindData.
        // That runs only when a different non-null item arrives, so the colour reflects the
        // position at the time of the last rebind.
        this.position = position;

        if (item != null && this.item != item) {
            this.item = item;
            bindData();
        }
    }
    
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(ClassicItemView.this.getContext(), SearchResultActivity.class);
            intent.putExtra("search_content", item.getText());
            intent.putExtra("search_type", 0);
            intent.putExtra("search_from", -1);
            // The id is held as a string and parsed here; a value that is not a decimal int throws
            // NumberFormatException on tap.
            intent.putExtra("search_client_id", Integer.parseInt(item.getId()));
            ClassicItemView.this.getContext().startActivity(intent);
        }
    };
}
