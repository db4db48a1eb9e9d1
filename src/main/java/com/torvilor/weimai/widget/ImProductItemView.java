/*
 * Builds a horizontal chat product card entirely in code: a 60dp square image on the left, and a
 * column on the right with a title of at most two lines above a price, all inside 8dp padding.
 * bindData stores the item and fills the three views. The card is its own click listener, and
 * onClick opens the stored item's link in SimpleWebActivity. bindData has to run first, because
 * onClick does nothing while no item or link is stored.
 */
package com.torvilor.weimai.widget;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvilor.weimai.activity.SimpleWebActivity;
import com.torvilor.weimai.dto.v4.ImData;
import com.torvilor.weimai.util.ImageOptions;
import com.torvilor.weimai.util.PriceFormatter;
import com.torvilor.weimai.widget.image.loader.ImageDisplayer;

/**
 * 聊天中的商品卡片：图片、标题、价格，点击打开商品链接
 */
public class ImProductItemView extends LinearLayout implements View.OnClickListener {

    private ImageView imageView;
    private TextView titleView;
    private TextView priceView;
    private ImData data;

    public ImProductItemView(Context context) {
        super(context);
        initViews();
    }

    public ImProductItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        float density = getResources().getDisplayMetrics().density;
        // Sizes are in dp, scaled by screen density: at density 2.0, the 8dp padding becomes 16px
        // and the 60dp image becomes 120px.
        int padding = (int) (8 * density);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(padding, padding, padding, padding);

        imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        int imageSize = (int) (60 * density);
        addView(imageView, new LayoutParams(imageSize, imageSize));

        LinearLayout texts = new LinearLayout(getContext());
        texts.setOrientation(VERTICAL);
        titleView = new TextView(getContext());
        titleView.setMaxLines(2);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        priceView = new TextView(getContext());
        texts.addView(titleView);
        texts.addView(priceView);
        // Width 0 with weight 1 gives the text column all the width left after the image, so a
        // long title wraps and ellipsizes instead of widening the card.
        LayoutParams lp = new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        lp.leftMargin = padding;
        addView(texts, lp);
        setOnClickListener(this);
    }

    public void bindData(ImData data, int position) {
        // The item is stored before the null check, so binding null also clears the previous item
        // and makes later taps do nothing.
        this.data = data;
        if (data == null) {
            return;
        }
        ImageDisplayer.getInstance().display(data.getPic(), imageView, ImageOptions.getProductOptions());
        titleView.setText(data.getTitle());
        // A missing price leaves the price line empty instead of showing a formatted zero.
        priceView.setText(data.getPrice() == null ? "" : PriceFormatter.yuanPrice(data.getPrice().floatValue()));
    }

    @Override
    public void onClick(View v) {
        // Taps are ignored when no item is bound or the item's link is empty.
        if (data == null || TextUtils.isEmpty(data.getLinkUrl())) {
            return;
        }
        Intent intent = new Intent(getContext(), SimpleWebActivity.class);
        intent.putExtra(SimpleWebActivity.EXTRA_KEY_URL, data.getLinkUrl());
        getContext().startActivity(intent);
    }
}
