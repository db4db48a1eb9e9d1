/*
 * Holds a tree of entries: each has a string id, text, icon and child ClassicItems of the same
 * type, plus an expends flag that is the only settable field.
 */
package com.torvilor.weimai.dto.v4;

import java.util.List;

public class ClassicItems extends BaseModel {
    private static final long serialVersionUID = -8807472508214507292L;
    private String id;
    private String text;
    private String icon;
    /**
     * Same type as the parent, so the tree can nest to any depth.
     */
    private List<ClassicItems> children;
    // 界面上是否展开
    private boolean expends;

    public String getId() {
        return this.id;
    }

    public String getText() {
        return this.text;
    }

    public String getIcon() {
        return this.icon;
    }

    public List<ClassicItems> getChildren() {
        return this.children;
    }

    public boolean isExpends() {
        return this.expends;
    }

    public void setExpends(boolean expends) {
        this.expends = expends;
    }
}
