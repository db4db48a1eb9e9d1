/*
 * A mutable pair of key and value strings with a getter and a setter for each.
 */
package com.torvilor.weimai.dto.v4;

public class KeyValue extends BaseModel {
    private static final long serialVersionUID = 2138516461294173777L;
    private String key;
    private String value;

    public String getKey() {
        return this.key;
    }

    public String getValue() {
        return this.value;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
