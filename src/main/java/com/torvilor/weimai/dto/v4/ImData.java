/*
 * Represents one instant message with sender and receiver ids, content, timestamps and status. It
 * also holds extra fields used by rich messages: title, desc, pic, linkUrl, price, ptype, pid,
 * width and height. The string constants give the allowed values of type, and callers use type to
 * decide which of these extra fields apply. Every field is plain state reached through getters and
 * setters, and nothing here checks that the fields agree with type.
 */
package com.torvilor.weimai.dto.v4;

public class ImData extends BaseModel{
    /**
     * Compare in the form TYPE_IMG.equals(getType()) so that a message whose type was never set
     * yields false instead of throwing on null.
     */
    public static final String TYPE_IMG = "image"; 
    public static final String TYPE_TEXT = "text";
    public static final String TYPE_COMM_LINK = "link";
    public static final String TYPE_PRODUCT_LINK = "product";
    
    private static final long serialVersionUID = -3895055403775905182L;
	private String sendid;  // 发送者用户id
    private String recvid;  // 接收者用户id
    private String msg;     // 消息内容
    /**
     * The times are Long wrappers, so an unread message can keep readtime null rather than 0.
     * Unboxing a null readtime into a long throws a NullPointerException.
     */
    private Long sendtime;  // 发送时间
    private Long readtime;  // 读取时间
    private String msgid;   // 消息id
    private Integer status;     // 状态
    private String localid;     // 本地生成的消息id
    /**
     * serverLocalid sits beside localid, but neither setter copies one into the other, so each
     * must be set separately.
     */
    private String serverLocalid;
    private String type;        // 消息类型，text 普通文字，image 图片，product 商品，link 普通链接
    private String title;
    private String desc;
    private String pic;
    private String linkUrl;
    /**
     * price, width and height are wrapper types, so they stay null on messages that never set
     * them. Code that reads them as primitives must check for null first.
     */
    private Float price;
    private String ptype;
    private String pid;
    private Integer width;
    private Integer height;
    
    
    /**
     * A primitive int that reads 0 until set. Unlike type it is numeric, and no constants for its
     * values are defined here.
     */
    private int    showType;  // 前端使用的表示类型
    public String getDesc() {
        return desc;
    }
    public Integer getHeight() {
        return height;
    }
    public String getLinkUrl() {
        return linkUrl;
    }
    public String getLocalid() {
        return localid;
    }
    public String getMsg() {
        return msg;
    }
    public String getMsgid() {
        return msgid;
    }
    public String getPic() {
        return pic;
    }
    public String getPid() {
        return pid;
    }
    public Float getPrice() {
        return price;
    }
    public String getPtype() {
        return ptype;
    }
    public Long getReadtime() {
        return readtime;
    }
    public String getRecvid() {
        return recvid;
    }
    public String getSendid() {
        return sendid;
    }
    public Long getSendtime() {
        return sendtime;
    }
    public String getServerLocalid() {
        return serverLocalid;
    }
    public int getShowType() {
        return showType;
    }
    public Integer getStatus() {
        return status;
    }
    public String getTitle() {
        return title;
    }
    public String getType() {
        return type;
    }
    public Integer getWidth() {
        return width;
    }
    public void setDesc(String desc) {
        this.desc = desc;
    }
    public void setHeight(Integer height) {
        this.height = height;
    }
    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }
    public void setLocalid(String localid) {
        this.localid = localid;
    }
    public void setMsg(String msg) {
        this.msg = msg;
    }
    public void setMsgid(String msgid) {
        this.msgid = msgid;
    }
    public void setPic(String pic) {
        this.pic = pic;
    }
    public void setPid(String pid) {
        this.pid = pid;
    }
    public void setPrice(Float price) {
        this.price = price;
    }
    public void setPtype(String ptype) {
        this.ptype = ptype;
    }
    public void setReadtime(Long readtime) {
        this.readtime = readtime;
    }
    public void setRecvid(String recvid) {
        this.recvid = recvid;
    }
    public void setSendid(String sendid) {
        this.sendid = sendid;
    }
    public void setSendtime(Long sendtime) {
        this.sendtime = sendtime;
    }
    public void setServerLocalid(String serverLocalid) {
        this.serverLocalid = serverLocalid;
    }
    public void setShowType(int showType) {
        this.showType = showType;
    }
    public void setStatus(Integer status) {
        this.status = status;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public void setType(String type) {
        this.type = type;
    }
    public void setWidth(Integer width) {
        this.width = width;
    }
    
}
