/*
 * Shows one product as a square image with its title and price, and opens the product page when
 * tapped. initViews sizes the image once from the screen width. setProduct rebinds only when given
 * a non-null product that is a different instance, so repeated calls with the same object skip
 * reloading the image.
 */
package com.torvilor.weimai.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvilor.weimai.R;
import com.torvilor.weimai.dto.v4.MarkectProductFeed;
import com.torvilor.weimai.util.AppUtils;
import com.torvilor.weimai.util.ImageOptions;
import com.torvilor.weimai.util.PriceFormatter;

public class ProductYouxuanView extends FrameLayout implements View.OnClickListener {

    private ImageView imageView;
    private TextView titleView;
    private TextView priceView;

    private MarkectProductFeed product;

    public ProductYouxuanView(Context context) {
        super(context);
        initViews();
    }

    public ProductYouxuanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ProductYouxuanView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews(){
        inflate(getContext(), R.layout.vw_product_youxuan, this);
        imageView = (ImageView)findViewById(R.id.iv_img);
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        // square image: two per row with three margins
        final  int imgW = (getResources().getDisplayMetrics().widthPixels - getResources().getDimensionPixelSize(R.dimen.home_product_img_margin) *3) /2;
        // Example: a 1080-pixel-wide screen with a 20-pixel margin gives (1080 - 60) / 2 = 510
        // pixels per side. An image with no layout params gets new LinearLayout params of that
        // size.
        if(params == null){
            params = new LinearLayout.LayoutParams(imgW, imgW);
        }else{
            params.width = imgW;
            params.height = imgW;
        }
        imageView.setLayoutParams(params);
        titleView = (TextView)findViewById(R.id.tv_title);
        priceView = (TextView)findViewById(R.id.tv_price);

        this.setOnClickListener(this);

    }


    /**
     * Requires product to be set, and fsprice is unboxed, so it must be non-null.
     */
    private void bindData(){com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(product.getFirstImage(), imageView, ImageOptions.getProductOptions());
        titleView.setText(product.getTitle());
        priceView.setText(PriceFormatter.priceText(product.getFsprice().floatValue()));
    }

    public void setProduct(MarkectProductFeed product) {
        // The check compares references, so an equal but distinct product object is still rebound.
        if(product != null && this.product != product){
            this.product = product;
            bindData();
        }
    }

    @Override
    public void onClick(View view) {
        if(view == this){
            // Passes the stored product, which stays null until setProduct has accepted one.
            AppUtils.openProductPage(getContext(), this.product);
        }
    }
}
