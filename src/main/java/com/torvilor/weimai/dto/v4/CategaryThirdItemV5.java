/*
 * Holds one third-level category under CategarySecondItemV5, with an int id, text and icon, each
 * with a getter and a setter.
 */
package com.torvilor.weimai.dto.v4;

public class CategaryThirdItemV5 extends BaseModel {
    private static final long serialVersionUID = -925013408398919935L;
    private int id;
    private String text;
    private String icon;

    public int getId() {
        return this.id;
    }

    public String getText() {
        return this.text;
    }

    public String getIcon() {
        return this.icon;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
