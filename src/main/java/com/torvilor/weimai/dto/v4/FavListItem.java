/*
 * Describes one favourites entry, pointing either to a shop (merchant) or to a product (product)
 * along with ids and type codes. Jackson @JsonProperty annotations bind the camel-case fields to
 * snake-case JSON keys in both directions. Unannotated fields bind under their own names through
 * their getters and setters.
 */
package com.torvilor.weimai.dto.v4;

import com.fasterxml.jackson.annotation.JsonProperty;

public class FavListItem extends BaseModel {
    private static final long serialVersionUID = 5037035675847743633L;

    /**
     * The JSON key create_time fills createTime, and output is written back under create_time
     * rather than createTime.
     */
    @JsonProperty("create_time")
    private String            createTime;

    @JsonProperty("data_id")
    private String            dataId;

    private int               id;

    /**
     * No annotation is needed because the getter getItem_url already gives Jackson the property
     * name item_url.
     */
    private String            item_url;

    /**
     * The plural JSON key merchants is bound to a single MarkectShopFeed, so the payload must
     * carry one object under that key and not an array.
     */
    @JsonProperty("merchants")
    private MarkectShopFeed   merchant;

    /**
     * myType and type are both primitive ints that default to 0 when absent. myType has no
     * annotation, so it binds under the key myType.
     */
    private int               myType;

    @JsonProperty("product_infos")
    private MarkectProductFeed product;

    private int                type;

    private String             uid;

    public String getCreateTime() {
        return createTime;
    }

    public String getDataId() {
        return dataId;
    }

    public int getId() {
        return id;
    }

    public String getItem_url() {
        return item_url;
    }

    public MarkectShopFeed getMerchant() {
        return merchant;
    }

    public int getMyType() {
        return myType;
    }

    public MarkectProductFeed getProduct() {
        return product;
    }

    public int getType() {
        return type;
    }

    public String getUid() {
        return uid;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setDataId(String dataId) {
        this.dataId = dataId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setItem_url(String item_url) {
        this.item_url = item_url;
    }

    public void setMerchant(MarkectShopFeed merchant) {
        this.merchant = merchant;
    }

    public void setMyType(int myType) {
        this.myType = myType;
    }

    public void setProduct(MarkectProductFeed product) {
        this.product = product;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

}
