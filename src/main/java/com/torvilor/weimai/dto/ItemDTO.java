/*
 * Holds one item with its prices, freight, stock and category id, plus lists of ItemDetailDTO
 * variants and ItemImgDTO images; all fields are only read here.
 */
package com.torvilor.weimai.dto;

import java.io.Serializable;
import java.util.List;

public class ItemDTO implements Serializable {
    private static final long serialVersionUID = 3336642924700265570L;
    private long id;
    private String itemname;
    private String description;
    private double price;
    private double fixedPrice;
    private double freight;
    private int stock;
    private int categoryId;
    /**
     * Each ItemDetailDTO orders itself by price, so sorting this list puts the cheapest variant
     * first.
     */
    private List<ItemDetailDTO> details;
    private List<ItemImgDTO> imgs;

    public long getId() {
        return this.id;
    }

    public String getItemname() {
        return this.itemname;
    }

    public String getDescription() {
        return this.description;
    }

    public double getPrice() {
        return this.price;
    }

    public double getFixedPrice() {
        return this.fixedPrice;
    }

    public double getFreight() {
        return this.freight;
    }

    public int getStock() {
        return this.stock;
    }

    public int getCategoryId() {
        return this.categoryId;
    }

    public List<ItemDetailDTO> getDetails() {
        return this.details;
    }

    public List<ItemImgDTO> getImgs() {
        return this.imgs;
    }
}
