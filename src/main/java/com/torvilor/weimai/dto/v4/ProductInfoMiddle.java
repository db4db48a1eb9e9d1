/*
 * Describes one product as shown in a list: ids, several float price fields, an image and links,
 * and stock and sales counts. Flag fields are held as ints. It also holds a StoryItemDTO and an
 * array of ProductCateInfo groups. Only plain getters and setters act on this state. The two
 * fields isDel and isSel start at 0, while every other field keeps Java's default until set.
 */
package com.torvilor.weimai.dto.v4;

import com.torvilor.weimai.dto.StoryItemDTO;

public class ProductInfoMiddle extends BaseModel {

    private static final long serialVersionUID = -3895055403775905182L;

    private int pid;

    /**
     * price, zprice, rprice and pprice are four independent floats, and none is derived from
     * another here. Float arithmetic on them rounds, so totals should be rounded before display.
     */
    private float price;

    private String img;

    private int mid;

    private String itemName;

    private String hot_line;

    private int uid;

    private float zprice;
    private float rprice;
    private float pprice;
    /**
     * A long, unlike the other numeric fields. Its unit is not set by this class.
     */
    private long etime;
    private int type;
    private int is_groupon;

    /**
     * href and item_url are both stored, and setting one leaves the other unchanged.
     */
    private String href;
    private int itemId;
    private int stock;
    private int is_recommend;
    private StoryItemDTO story;
    /**
     * sold and sales are separate counters. Neither is updated from the other.
     */
    private int sold;
    private int favorite;

    /**
     * is_recurit, is_top, is_shelf, is_recommend and is_groupon are ints, not booleans, and this
     * class places no limit on their values.
     */
    private int is_recurit;
    private int is_top;
    private int is_shelf;
    private int sort_weight;
    private String item_url;
    private int sales;
    private int cpid;

    /**
     * getGroups returns this array itself, so writing into the returned array changes this object.
     * It is null until setGroups is called.
     */
    private ProductCateInfo[] groups;
    /**
     * Both start at 0 instead of being read in. Each ProductCateInfo in groups keeps its own
     * isSel, separate from this one.
     */
    private int isDel = 0;
    private int isSel = 0;

    public int getCpid() {
        return cpid;
    }

    public long getEtime() {
        return etime;
    }

    public int getFavorite() {
        return favorite;
    }

    public ProductCateInfo[] getGroups() {
        return groups;
    }

    public String getHot_line() {
        return hot_line;
    }

    public String getHref() {
        return href;
    }

    public String getImg() {
        return img;
    }

    public int getIsDel() {
        return isDel;
    }

    public int getIsSel() {
        return isSel;
    }

    public int getIs_groupon() {
        return is_groupon;
    }

    public int getIs_recommend() {
        return is_recommend;
    }

    public int getIs_recurit() {
        return is_recurit;
    }

    public int getIs_shelf() {
        return is_shelf;
    }

    public int getIs_top() {
        return is_top;
    }

    public int getItemId() {
        return itemId;
    }

    public String getItemName() {
        return itemName;
    }

    public String getItem_url() {
        return item_url;
    }

    public int getMid() {
        return mid;
    }

    public int getPid() {
        return pid;
    }

    public float getPprice() {
        return pprice;
    }

    public float getPrice() {
        return price;
    }

    public float getRprice() {
        return rprice;
    }

    public int getSales() {
        return sales;
    }

    public int getSold() {
        return sold;
    }

    public int getSort_weight() {
        return sort_weight;
    }

    public int getStock() {
        return stock;
    }

    public StoryItemDTO getStory() {
        return story;
    }

    public int getType() {
        return type;
    }

    public int getUid() {
        return uid;
    }

    public float getZprice() {
        return zprice;
    }

    public void setCpid(int cpid) {
        this.cpid = cpid;
    }

    public void setEtime(long etime) {
        this.etime = etime;
    }

    public void setFavorite(int favorite) {
        this.favorite = favorite;
    }

    public void setGroups(ProductCateInfo[] groups) {
        this.groups = groups;
    }

    public void setHot_line(String hot_line) {
        this.hot_line = hot_line;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setIsDel(int isDel) {
        this.isDel = isDel;
    }

    public void setIsSel(int isSel) {
        this.isSel = isSel;
    }

    public void setIs_groupon(int is_groupon) {
        this.is_groupon = is_groupon;
    }

    public void setIs_recommend(int is_recommend) {
        this.is_recommend = is_recommend;
    }

    public void setIs_recurit(int is_recurit) {
        this.is_recurit = is_recurit;
    }

    public void setIs_shelf(int is_shelf) {
        this.is_shelf = is_shelf;
    }

    public void setIs_top(int is_top) {
        this.is_top = is_top;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public void setItem_url(String item_url) {
        this.item_url = item_url;
    }

    public void setMid(int mid) {
        this.mid = mid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public void setPprice(float pprice) {
        this.pprice = pprice;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public void setRprice(float rprice) {
        this.rprice = rprice;
    }

    public void setSales(int sales) {
        this.sales = sales;
    }

    public void setSold(int sold) {
        this.sold = sold;
    }

    public void setSort_weight(int sort_weight) {
        this.sort_weight = sort_weight;
    }

    public void setStock(int stock) {
        this.stock = stock;
    }

    public void setStory(StoryItemDTO story) {
        this.story = story;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setZprice(float zprice) {
        this.zprice = zprice;
    }

}
