/*
 * Holds one second-level category with id, text, icon and its CategaryThirdItemV5 children; id,
 * text and children can be set, icon is only read.
 */
package com.torvilor.weimai.dto.v4;

import java.util.List;

public class CategarySecondItemV5 extends BaseModel {
    private static final long serialVersionUID = -1326184371143933880L;
    private int id;
    private String text;
    private String icon;
    /**
     * Can be null until set, since nothing in the class creates the list.
     */
    private List<CategaryThirdItemV5> children;

    public int getId() {
        return this.id;
    }

    public String getText() {
        return this.text;
    }

    public String getIcon() {
        return this.icon;
    }

    public List<CategaryThirdItemV5> getChildren() {
        return this.children;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setChildren(List<CategaryThirdItemV5> children) {
        this.children = children;
    }
}
