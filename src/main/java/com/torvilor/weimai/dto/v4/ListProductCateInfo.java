/*
 * Wraps a list of ProductCateInfo under mCates. Through getmCates and setmCates, Jackson names the
 * property mCates.
 */
package com.torvilor.weimai.dto.v4;

import java.util.List;

public class ListProductCateInfo extends BaseModel{
    private static final long serialVersionUID = -3895055403775905182L;
    private List<ProductCateInfo> mCates;

    public List<ProductCateInfo> getmCates() {
        return mCates;
    }

    public void setmCates(List<ProductCateInfo> mCates) {
        this.mCates = mCates;
    }
}
