/*
 * A white row holding two ProductLikesItemViewMiddle cells, one on the left and one on the right,
 * filled from two products and their list positions. setProducts stores both products and rebinds
 * them every time, with no check for unchanged input.
 */
package com.torvilor.weimai.widget;

import android.content.Context;
import android.widget.RelativeLayout;

import com.torvilor.weimai.R;
import com.torvilor.weimai.dto.v4.MarkectProductFeed;

public class ProductLikesMergeItemView extends RelativeLayout {
    private MarkectProductFeed leftProduct, rightProduct;
    private ProductLikesItemViewMiddle leftView, rightView;
    private int leftPosition, rightPosition;

    public ProductLikesMergeItemView(Context context) {
        super(context);
        initViews();
    }

    /**
     * A null left product skips binding, so the left cell keeps whatever it showed last and stays
     * visible.
     */
    private void updateViews() {
        if(leftProduct!=null){
            leftView.setData(leftProduct, leftPosition);
        }
        if (rightProduct != null) {
            rightView.setVisibility(VISIBLE);
            rightView.setData(rightProduct, rightPosition);
        } else {
            // INVISIBLE rather than GONE keeps the right cell's space in the layout.
            rightView.setVisibility(INVISIBLE);

        }
    }

    private void initViews() {
        inflate(getContext(), R.layout.vw_product_likes_middle_merge_item, this);
        leftView = (ProductLikesItemViewMiddle) findViewById(R.id.view1);
        rightView = (ProductLikesItemViewMiddle) findViewById(R.id.view2);
        setBackgroundColor(getResources().getColor(R.color.white));
    }

    /**
     * Stores both positions and products first, because updateViews reads them from the fields.
     */
    public void setProducts(MarkectProductFeed leftProduct, MarkectProductFeed rightProduct, int leftPosition, int rightPosition) {
        this.leftPosition = leftPosition;
        this.rightPosition = rightPosition;

        this.leftProduct = leftProduct;
        this.rightProduct = rightProduct;


        updateViews();
    }
}
