/*
 * Serializable shop profile bound from JSON. The keys shopbg, sphone, shopicon, shopname and
 * shop_url fill descriptive fields, and userThirdPartyInfoList fills a list of ThirdPartDTO. sex
 * and slogan use their field names as keys.
 */
package com.torvilor.weimai.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

public class ShopDTO implements Serializable {
    @JsonProperty("shopbg")
    private String background;
    @JsonProperty("sphone")
    private String hotline;
    @JsonProperty("shopicon")
    private String icon;
    @JsonProperty("shopname")
    private String name;
    /**
     * An int that defaults to 0 when the key is absent.
     */
    private int sex;
    private String slogan;
    @JsonProperty("userThirdPartyInfoList")
    private List<ThirdPartDTO> thirdParts;
    @JsonProperty("shop_url")
    private String url;
    /**
     * A fixed value keeps earlier serialized forms readable after compatible field changes.
     */
    private static final long serialVersionUID = 8309171218898362221L;

    public String getBackground() {
        return this.background;
    }

    public String getHotline() {
        return this.hotline;
    }

    public String getIcon() {
        return this.icon;
    }

    public String getName() {
        return this.name;
    }

    public int getSex() {
        return this.sex;
    }

    public String getSlogan() {
        return this.slogan;
    }

    public List<ThirdPartDTO> getThirdParts() {
        return this.thirdParts;
    }

    public String getUrl() {
        return this.url;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public void setHotline(String hotline) {
        this.hotline = hotline;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setSlogan(String slogan) {
        this.slogan = slogan;
    }

    public void setThirdParts(List<ThirdPartDTO> thirdParts) {
        this.thirdParts = thirdParts;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
