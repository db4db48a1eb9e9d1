/*
 * Holds the title, intro and detail text of a version notice, all readable only through getters.
 */
package com.torvilor.weimai.dto;

import java.io.Serializable;

public class NewVersionInfo implements Serializable {
    private static final long serialVersionUID = -8816586549908483461L;
    private String title;
    private String intro;
    private String detail;

    public String getTitle() {
        return this.title;
    }

    public String getIntro() {
        return this.intro;
    }

    public String getDetail() {
        return this.detail;
    }
}
