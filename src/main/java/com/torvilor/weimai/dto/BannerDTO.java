/*
 * Holds one banner's link, image and type; only href can be set through this class, and the other
 * two fields are only read here.
 */
package com.torvilor.weimai.dto;

import java.io.Serializable;

public class BannerDTO implements Serializable {
    private static final long serialVersionUID = -5109412219813382262L;
    private String href;
    private String image;
    private int type;

    public String getHref() {
        return this.href;
    }

    public String getImage() {
        return this.image;
    }

    public int getType() {
        return this.type;
    }

    public void setHref(String href) {
        this.href = href;
    }
}
