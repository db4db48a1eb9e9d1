/*
 * Shows a product feed entry's first image, formatted price and title. On tap it opens the product
 * page through AppUtils.openProductPage for the feed bound at that moment.
 */
package com.torvilor.weimai.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvilor.weimai.R;
import com.torvilor.weimai.dto.v4.MarkectProductFeed;
import com.torvilor.weimai.util.AppUtils;
import com.torvilor.weimai.util.ImageOptions;
import com.torvilor.weimai.util.PriceFormatter;

public class ProductLikeItemView extends RelativeLayout {
    
    private ImageView imageView;
    private TextView titleView;
    private TextView priceView;

    private int position;
    private MarkectProductFeed feed;
    
    public ProductLikeItemView(Context context) {
        super(context);
        initViews();
    }

    private void bindData() {
        ImageLoader.getInstance().displayImage(feed.getFirstImage(), imageView, ImageOptions.getProductOptions());
        // The price is converted to float before formatting, so the feed's fsprice must be
        // non-null.
        priceView.setText(PriceFormatter.priceText(feed.getFsprice().floatValue()));
        titleView.setText(feed.getTitle());
    }

    private void initViews() {
        inflate(getContext(), R.layout.vw_product_likes_item, this);

        imageView = (ImageView) findViewById(R.id.img_hot);
        priceView = (TextView) findViewById(R.id.tv_price);
        titleView = (TextView) findViewById(R.id.tv_title);
        
        setBackgroundColor(getResources().getColor(R.color.white));
        
        setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // feed is read when the tap happens, so the tap goes to the last bound feed;
                // before any non-null setData the call receives null.
                AppUtils.openProductPage(getContext(), feed);
            }
        });
    }

    public void setData(MarkectProductFeed feed, int position) {
        this.position = position;

        // Rebinding runs only for a non-null feed that is a different object, so a recycled row
        // with the same feed keeps its image and text.
        if (feed != null && this.feed != feed) {
            this.feed = feed;
            bindData();
        }
    }
}
