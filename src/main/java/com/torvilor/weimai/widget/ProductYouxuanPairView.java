/*
 * Shows two ProductYouxuanView cells side by side, filled from a two-element feed array, and hides
 * the cell whose entry is null.
 */
package com.torvilor.weimai.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.FrameLayout;

import com.torvilor.weimai.R;
import com.torvilor.weimai.dto.v4.MarkectProductFeed;

public class ProductYouxuanPairView extends FrameLayout {
    private ProductYouxuanView leftView, rightView;

    public ProductYouxuanPairView(@NonNull Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.vw_product_youxuan_sqr_2, this);
        leftView = (ProductYouxuanView) findViewById(R.id.left_view);
        rightView = (ProductYouxuanView) findViewById(R.id.right_view);
    }

    /**
     * feeds needs at least two elements, with index 0 for the left cell and index 1 for the right.
     * A null entry makes its cell INVISIBLE so it still takes its space, for example {product,
     * null} for a final row with one item. A null array changes nothing.
     */
    public void setFeeds(MarkectProductFeed[] feeds) {
        if (feeds != null) {
            if (feeds[0] == null) {
                leftView.setVisibility(INVISIBLE);
            } else {
                leftView.setVisibility(VISIBLE);
                leftView.setProduct(feeds[0]);
            }
            if (feeds[1] == null) {
                rightView.setVisibility(INVISIBLE);
            } else {
                rightView.setVisibility(VISIBLE);
                rightView.setProduct(feeds[1]);
            }
        }
    }
}
