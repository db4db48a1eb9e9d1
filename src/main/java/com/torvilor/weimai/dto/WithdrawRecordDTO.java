/*
 * Withdrawal record bound from JSON. ctime, img, money and type keep their names, while state and
 * itemname fill status and title. mobilenum and weiboname have no annotation and use their field
 * names.
 */
package com.torvilor.weimai.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

public class WithdrawRecordDTO {
    /**
     * A boxed Long, so a missing ctime stays null. Unboxing it without a check throws
     * NullPointerException.
     */
    @JsonProperty("ctime")
    private Long ctime;
    @JsonProperty("img")
    private String img;
    private String mobilenum;
    /**
     * A String, so any arithmetic on the amount needs parsing first.
     */
    @JsonProperty("money")
    private String money;
    @JsonProperty("state")
    private String status;
    @JsonProperty("itemname")
    private String title;
    /**
     * A boxed Integer that is null when absent, so compare it with equals or check for null before
     * unboxing.
     */
    @JsonProperty("type")
    private Integer type;
    private String weiboname;

    public Long getCtime() {
        return this.ctime;
    }

    public String getImg() {
        return this.img;
    }

    public String getMobilenum() {
        return this.mobilenum;
    }

    public String getMoney() {
        return this.money;
    }

    public String getStatus() {
        return this.status;
    }

    public String getTitle() {
        return this.title;
    }

    public Integer getType() {
        return this.type;
    }

    public String getWeiboname() {
        return this.weiboname;
    }

    public void setCtime(Long ctime) {
        this.ctime = ctime;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setMobilenum(String mobilenum) {
        this.mobilenum = mobilenum;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public void setWeiboname(String weiboname) {
        this.weiboname = weiboname;
    }
}
