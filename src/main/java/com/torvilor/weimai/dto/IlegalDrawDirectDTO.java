/*
 * Plain holder for an error text and a URL. With no annotations, both JSON keys match the field
 * names.
 */
package com.torvilor.weimai.dto;

public class IlegalDrawDirectDTO {
    private String errInfo;
    private String url;

    public String getErrInfo() {
        return this.errInfo;
    }

    public String getUrl() {
        return this.url;
    }

    public void setErrInfo(String errInfo) {
        this.errInfo = errInfo;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
