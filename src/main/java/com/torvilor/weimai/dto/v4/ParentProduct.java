/*
 * Groups a ParentProductSummary with two lists of MarkectProductFeed, related and youmaylike, as
 * one result. The lists are stored and returned as the same references given to the setters.
 */
package com.torvilor.weimai.dto.v4;

import java.util.List;

public class ParentProduct extends BaseModel {

    private static final long serialVersionUID = 3473594897580561551L;

    private ParentProductSummary product;
    /**
     * Null until setRelated is called, so callers iterating it should be ready for that.
     */
    private List<MarkectProductFeed> related;
    private List<MarkectProductFeed> youmaylike;

    public ParentProductSummary getProduct() {
        return product;
    }

    public List<MarkectProductFeed> getRelated() {
        return related;
    }

    public List<MarkectProductFeed> getYoumaylike() {
        return youmaylike;
    }

    public void setProduct(ParentProductSummary product) {
        this.product = product;
    }

    public void setRelated(List<MarkectProductFeed> related) {
        this.related = related;
    }

    public void setYoumaylike(List<MarkectProductFeed> youmaylike) {
        this.youmaylike = youmaylike;
    }

}
