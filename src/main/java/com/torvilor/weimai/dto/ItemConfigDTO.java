/*
 * Serializable configuration record for an item, with two parallel groups of title, content and
 * logo strings. JSON keys prefixed pf fill the market fields, and keys prefixed zy fill the self
 * fields. The remaining fields, such as id, kind, sort and type, use their field names as JSON
 * keys. All state goes through plain getters and setters with no validation.
 */
package com.torvilor.weimai.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class ItemConfigDTO implements Serializable {
    private String content;
    /**
     * A primitive long, so an id missing from the JSON leaves 0 rather than null.
     */
    private long id;
    private String imgUrl;
    /**
     * itemCategory, sort and type are ints. An absent key leaves 0, which looks the same as an
     * explicit 0.
     */
    private int itemCategory;
    private String itemname;
    private String kind;
    /**
     * Jackson reads pfcontent into this field. The Java name differs from the wire key, so
     * renaming the field alone does not change the JSON.
     */
    @JsonProperty("pfcontent")
    private String marketContent;
    @JsonProperty("pflogo")
    private String marketLogo;
    @JsonProperty("pftitle")
    private String marketTitle;
    /**
     * The zy group mirrors the pf group field for field: content, logo and title.
     */
    @JsonProperty("zycontent")
    private String selfContent;
    @JsonProperty("zylogo")
    private String selfLogo;
    @JsonProperty("zytitle")
    private String selfTitle;
    private int sort;
    /**
     * A plain title key, kept apart from pftitle and zytitle.
     */
    private String title;
    private int type;
    /**
     * A fixed value keeps earlier serialized forms readable after compatible field changes.
     */
    private static final long serialVersionUID = 405059822001535940L;

    public String getContent() {
        return this.content;
    }

    public long getId() {
        return this.id;
    }

    public String getImgUrl() {
        return this.imgUrl;
    }

    public int getItemCategory() {
        return this.itemCategory;
    }

    public String getItemname() {
        return this.itemname;
    }

    public String getKind() {
        return this.kind;
    }

    public String getMarketContent() {
        return this.marketContent;
    }

    public String getMarketLogo() {
        return this.marketLogo;
    }

    public String getMarketTitle() {
        return this.marketTitle;
    }

    public String getSelfContent() {
        return this.selfContent;
    }

    public String getSelfLogo() {
        return this.selfLogo;
    }

    public String getSelfTitle() {
        return this.selfTitle;
    }

    public int getSort() {
        return this.sort;
    }

    public String getTitle() {
        return this.title;
    }

    public int getType() {
        return this.type;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setItemCategory(int itemCategory) {
        this.itemCategory = itemCategory;
    }

    public void setItemname(String itemname) {
        this.itemname = itemname;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public void setMarketContent(String marketContent) {
        this.marketContent = marketContent;
    }

    public void setMarketLogo(String marketLogo) {
        this.marketLogo = marketLogo;
    }

    public void setMarketTitle(String marketTitle) {
        this.marketTitle = marketTitle;
    }

    public void setSelfContent(String selfContent) {
        this.selfContent = selfContent;
    }

    public void setSelfLogo(String selfLogo) {
        this.selfLogo = selfLogo;
    }

    public void setSelfTitle(String selfTitle) {
        this.selfTitle = selfTitle;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }
}
