/*
 * Holds one variant of an item, with its id, type, price, fixed price and stock, a setter for
 * every field and an ordering by price.
 */
package com.torvilor.weimai.dto;

import java.io.Serializable;

public class ItemDetailDTO implements Serializable, Comparable<ItemDetailDTO> {
    private static final long serialVersionUID = 8714877426744178100L;
    private String id;
    private String type;
    private double price;
    private double fixedPrice;
    private int stock;

    public String getId() {
        return this.id;
    }

    public String getType() {
        return this.type;
    }

    public double getPrice() {
        return this.price;
    }

    public double getFixedPrice() {
        return this.fixedPrice;
    }

    public int getStock() {
        return this.stock;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setFixedPrice(double fixedPrice) {
        this.fixedPrice = fixedPrice;
    }

    public void setStock(int stock) {
        this.stock = stock;
    }

    /**
     * 按价格从低到高排序
     */
    @Override
    public int compareTo(ItemDetailDTO another) {
        // Double.compare gives ascending price order, e.g. 9.9 before 12.0; equal prices return 0,
        // so a stable sort keeps their order, and NaN sorts after every number.
        return Double.compare(this.price, another.price);
    }
}
