/*
 * Holds one review: user name and avatar, comment text, add_time, sku, image links and three
 * scores.
 */
package com.torvilor.weimai.dto.v4;

import java.util.List;

public class CommentDetail extends BaseModel {
    private static final long serialVersionUID = 4663309210578640926L;
    private String username;
    private String avatar;
    private String comment;
    /**
     * Kept as a string and not parsed here.
     */
    private String add_time;
    private String sku;
    private List<String> imgs;
    /**
     * The scores are Integer, so a missing score is null rather than 0 and must be checked before
     * unboxing.
     */
    private Integer desc_score;
    private Integer delivery_score;
    private Integer service_score;

    public String getUsername() {
        return this.username;
    }

    public String getAvatar() {
        return this.avatar;
    }

    public String getComment() {
        return this.comment;
    }

    public String getAdd_time() {
        return this.add_time;
    }

    public String getSku() {
        return this.sku;
    }

    public List<String> getImgs() {
        return this.imgs;
    }

    public Integer getDesc_score() {
        return this.desc_score;
    }

    public Integer getDelivery_score() {
        return this.delivery_score;
    }

    public Integer getService_score() {
        return this.service_score;
    }
}
