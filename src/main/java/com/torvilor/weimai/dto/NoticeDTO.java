/*
 * Holds one notice with sender nickname, content, date, link and read flag, all read-only in this
 * class.
 */
package com.torvilor.weimai.dto;

import java.io.Serializable;

public class NoticeDTO implements Serializable {
    private static final long serialVersionUID = -3106759285437738770L;
    private String nickname;
    private String content;
    /**
     * A long, so it reads 0 when never set.
     */
    private long date;
    private String url;
    private boolean hasRead;

    public String getNickname() {
        return this.nickname;
    }

    public String getContent() {
        return this.content;
    }

    public long getDate() {
        return this.date;
    }

    public String getUrl() {
        return this.url;
    }

    public boolean isHasRead() {
        return this.hasRead;
    }
}
