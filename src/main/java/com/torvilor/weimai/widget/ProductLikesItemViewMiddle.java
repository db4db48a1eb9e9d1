/*
 * Shows one recommended product as a white card with its first image, formatted price and title,
 * and opens the product detail screen when tapped. Each constructor inflates
 * vw_product_likes_middle_item and binds the child views. setData stores the product and refreshes
 * those views, and openDetail later reads the same stored product to build the detail request.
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
import com.torvilor.weimai.activity.NewProductDetailActivity;
import com.torvilor.weimai.dto.v4.MarkectProductFeed;
import com.torvilor.weimai.util.ImageOptions;
import com.torvilor.weimai.util.PriceFormatter;

/**
 * 猜你喜欢的商品item
 */
public class ProductLikesItemViewMiddle extends RelativeLayout {

    private TextView priceView;
    private TextView titleView;
    private ImageView hotImage;
    private MarkectProductFeed product;
    private int position;

    public ProductLikesItemViewMiddle(Context context) {
        super(context);
        initViews();
    }

    public ProductLikesItemViewMiddle(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ProductLikesItemViewMiddle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void updateViews() {
        ImageDisplayer.getInstance().display(product.getFirstImage(), hotImage, ImageOptions.getProductOptions());
        // The price object is converted to a float before PriceFormatter turns it into text.
        priceView.setText(PriceFormatter.priceText(product.getFsprice().floatValue()));
        titleView.setText(product.getTitle());
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.vw_product_likes_middle_item, this, true);

        hotImage = (ImageView) findViewById(R.id.img_hot);
        priceView = (TextView) findViewById(R.id.tv_price);
        titleView = (TextView) findViewById(R.id.tv_title);

        setBackgroundColor(getResources().getColor(R.color.white));

        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                openDetail();
            }
        });
    }

    /**
     * The product is used without a null check, so setData must have bound a non-null product
     * before the first tap. The detail screen gets both the product id and the whole product
     * object as extras.
     */
    private void openDetail() {
        Intent detail = new Intent(new Intent(getContext(), NewProductDetailActivity.class));
        detail.putExtra("PRODUCT_ID", product.getId());
        detail.putExtra("PRODUCT_INFO", product);
        getContext().startActivity(detail);
    }

    public void setData(MarkectProductFeed item, int position) {
        this.position = position;
        if (item == null) {
            return;
        }
        // Compared by reference: binding the same object again does nothing, so changes made to it
        // in place stay hidden. A null item also leaves the current product and views as they are.
        if (this.product == item) {
            return;
        } else {
            this.product = item;
            updateViews();
        }
    }
}
