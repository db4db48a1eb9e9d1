/*
 * Holds one category entry with an int id, text, an icon and an icon_selected string, all readable
 * only through getters.
 */
package com.torvilor.weimai.dto.v4;

public class CategaryItemV5 extends BaseModel {
    private static final long serialVersionUID = 172013513986225361L;
    private int id;
    private String text;
    private String icon;
    private String icon_selected;

    public int getId() {
        return this.id;
    }

    public String getText() {
        return this.text;
    }

    public String getIcon() {
        return this.icon;
    }

    public String getIcon_selected() {
        return this.icon_selected;
    }
}
