/*
 * Holds one entry with title, sub_title, thumb and url strings, all readable only through getters.
 */
package com.torvilor.weimai.dto.v4;

public class ChoiceItems extends BaseModel {
    private static final long serialVersionUID = -7378880160074483100L;
    private String title;
    private String sub_title;
    private String thumb;
    private String url;

    public String getTitle() {
        return this.title;
    }

    public String getSub_title() {
        return this.sub_title;
    }

    public String getThumb() {
        return this.thumb;
    }

    public String getUrl() {
        return this.url;
    }
}
