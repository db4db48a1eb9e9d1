/*
 * One system push message with a numeric id, the push text, a push time string, an image and a
 * url. It has getters only, so it cannot be changed through this class.
 */
package com.torvilor.weimai.dto.v4;

public class SystemMessage extends BaseModel {
    private static final long serialVersionUID = 882721835688751573L;
    private int id;
    private String push_text;
    private String push_time;
    private String img;
    private String url;

    public int getId() {
        return this.id;
    }

    public String getPush_text() {
        return this.push_text;
    }

    public String getPush_time() {
        return this.push_time;
    }

    public String getImg() {
        return this.img;
    }

    public String getUrl() {
        return this.url;
    }
}
