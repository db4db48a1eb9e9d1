/*
 * Holds one contact in a chat list: id, name, avatar, shop, last message, time and unread count,
 * each with a getter and a setter.
 */
package com.torvilor.weimai.dto.v4;

import java.io.Serializable;

/**
 * 会话列表中的一个联系人
 */
public class ContactMsg implements Serializable {
    /**
     * Implements Serializable directly and does not extend BaseModel.
     */
    private static final long serialVersionUID = 5129066945832783127L;
    private String id;
    private String name;
    private String avatar;
    private String shop;
    private String lastMsg;
    /**
     * Time and unread count are wrapper types, so they can be null, which a primitive field could
     * not be; check before unboxing.
     */
    private Long time;
    private Integer unreadNum;

    public String getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public String getAvatar() {
        return this.avatar;
    }

    public String getShop() {
        return this.shop;
    }

    public String getLastMsg() {
        return this.lastMsg;
    }

    public Long getTime() {
        return this.time;
    }

    public Integer getUnreadNum() {
        return this.unreadNum;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setShop(String shop) {
        this.shop = shop;
    }

    public void setLastMsg(String lastMsg) {
        this.lastMsg = lastMsg;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public void setUnreadNum(Integer unreadNum) {
        this.unreadNum = unreadNum;
    }
}
