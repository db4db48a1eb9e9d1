/*
 * Shows two SearchResultSellerProdView cells side by side from a two-element feed array, binding
 * the present entries and hiding the absent ones.
 */
package com.torvilor.weimai.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.FrameLayout;

import com.torvilor.weimai.R;
import com.torvilor.weimai.dto.v4.MarkectProductFeed;

public class SearchResultSellerPairView extends FrameLayout {
    private SearchResultSellerProdView leftView, rightView;

    public SearchResultSellerPairView(@NonNull Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.vw_search_result_seller_p_sqr_2, this);
        leftView = (SearchResultSellerProdView) findViewById(R.id.left_view);
        rightView = (SearchResultSellerProdView) findViewById(R.id.right_view);
    }

    /**
     * Index 0 fills the left cell and index 1 the right. A null entry makes that cell INVISIBLE,
     * without unbinding what it showed. A null array is ignored, and an array shorter than two
     * throws.
     */
    public void setFeeds(MarkectProductFeed[] feeds) {
        if (feeds != null) {
            if (feeds[0] == null) {
                leftView.setVisibility(INVISIBLE);
            } else {
                leftView.setVisibility(VISIBLE);
                leftView.bind(feeds[0]);
            }
            if (feeds[1] == null) {
                rightView.setVisibility(INVISIBLE);
            } else {
                rightView.setVisibility(VISIBLE);
                rightView.bind(feeds[1]);
            }
        }
    }
}
