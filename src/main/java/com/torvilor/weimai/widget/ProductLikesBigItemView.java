/*
 * Draws one white product tile with the product's first image, its formatted price and its title,
 * and tapping the tile opens the product detail screen. setProduct must have been called before a
 * tap, because both drawing and the click handler read the product field.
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
import com.torvilor.weimai.activity.NewProductDetailActivity;
import com.torvilor.weimai.dto.v4.MarkectProductFeed;
import com.torvilor.weimai.util.ImageOptions;
import com.torvilor.weimai.util.PriceFormatter;

public class ProductLikesBigItemView extends RelativeLayout {
    private MarkectProductFeed product;
    private TextView priceView, titleView;
    private ImageView productImage;
    private int position;

    public ProductLikesBigItemView(Context context) {
        super(context);
        initViews();
    }

    private void updateViews() {
        ImageLoader.getInstance().displayImage(product.getFirstImage(), productImage, ImageOptions.getProductOptions());
        // fsprice is turned into a float before formatting, so the shown price has float
        // precision.
        priceView.setText(PriceFormatter.priceText(product.getFsprice().floatValue()));
        titleView.setText(product.getTitle());
    }

    private void initViews() {
        inflate(getContext(), R.layout.vw_product_likes_big_item, this);

        productImage = (ImageView) findViewById(R.id.img_hot);
        priceView = (TextView) findViewById(R.id.tv_price);
        titleView = (TextView) findViewById(R.id.tv_title);

        setBackgroundColor(getResources().getColor(R.color.white));

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openProductDetail();
            }
        });
    }

    private void openProductDetail() {
        // The outer Intent is a copy of the inner one built for NewProductDetailActivity.
        Intent intent = new Intent(new Intent(getContext(), NewProductDetailActivity.class));
        intent.putExtra("PRODUCT_ID", product.getId());
        // Passes both the id and the whole product object, which means MarkectProductFeed must be
        // something an Intent extra can carry.
        intent.putExtra("PRODUCT_INFO", product);
        getContext().startActivity(intent);
    }

    /**
     * A null product is ignored. If the same instance is passed again, the views are not rebound,
     * so changes made to that object after binding stay hidden until a different instance is set.
     */
    public void setProduct(MarkectProductFeed product, int position) {
        this.position = position;
        if (product != null) {
            if (this.product != product) {
                this.product = product;
                updateViews();
            }
        }
    }
}
