/*
 * Shows one featured entry as a white card with a thumbnail, a title, a subtitle and a separate
 * flag text, and opens the entry's link in SimpleWebActivity when tapped. Each constructor
 * inflates vw_new_choice_v_item and binds all four child views. setData fills three of them from
 * the stored item, setFlag fills the fourth on its own, and the click listener reads the stored
 * item at tap time.
 */
package com.torvilor.weimai.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvilor.weimai.widget.image.loader.ImageDisplayer;
import com.torvilor.weimai.R;
import com.torvilor.weimai.activity.SimpleWebActivity;
import com.torvilor.weimai.dto.v4.ChoiceItems;
import com.torvilor.weimai.util.ImageOptions;

/**
 * 新精选item
 */
public class NewChoiceItemVView extends RelativeLayout {
    private TextView titleView;
    private TextView descView;
    private TextView flagView;
    private ImageView hotImage;
    private ChoiceItems item;
    private int position;

    public NewChoiceItemVView(Context context) {
        super(context);
        initViews();
    }

    public NewChoiceItemVView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public NewChoiceItemVView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void updateViews() {
        ImageDisplayer.getInstance().display(item.getThumb(), hotImage, ImageOptions.getProductOptions());
        descView.setText(item.getSub_title());
        titleView.setText(item.getTitle());
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.vw_new_choice_v_item, this, true);
        hotImage = (ImageView) findViewById(R.id.img_hot);
        descView = (TextView) findViewById(R.id.tv_desc);
        titleView = (TextView) findViewById(R.id.tv_title);
        flagView = (TextView) findViewById(R.id.tv_flag);
        setBackgroundColor(getResources().getColor(R.color.white));
        setOnClickListener(clickListener);
    }

    /**
     * This is created by a field initializer, which runs before the constructor body calls
     * initViews, so registration never gets null. A tap is ignored until an item has been set.
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (item == null) {
                return;
            }
             Intent intent = new Intent(getContext(),SimpleWebActivity.class);
            intent.putExtra("url",item.getUrl());
            getContext().startActivity(intent);

        }
    };


    public void setData(ChoiceItems item, int position) {
        this.position = position;
        if (item == null) {
            return;
        }
        // Identity check: binding the same object twice does not redraw, even if its fields have
        // changed since the last bind.
        if (this.item == item) {
            return;
        } else {
            this.item = item;
            updateViews();
        }
    }
    /**
     * This works apart from setData. Binding a new item neither sets nor clears the flag, so a
     * reused view keeps its previous flag text until this is called again.
     */
    public void setFlag(String flag){
        flagView.setText(flag);

    }
}
