/*
 * Income summary bound from JSON. Jackson maps short keys such as mymoney, mingxi, allfrozen and
 * allincome onto descriptive field names, and the mingxi entries arrive as a list of LineChart
 * elements. All amounts are doubles, and no totals are computed or checked against each other
 * here.
 */
package com.torvilor.weimai.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class IncomeDTO {
    /**
     * Has no annotation, so its JSON key is the field name allshangbao_recommend itself.
     */
    private double allshangbao_recommend;
    @JsonProperty("mymoney")
    private double balance;
    /**
     * The list is stored as given and getData returns the same reference, so a caller that changes
     * it changes this object. It stays null when mingxi is absent.
     */
    @JsonProperty("mingxi")
    private List<LineChart> data;
    @JsonProperty("allfrozen")
    private double frozen;
    @JsonProperty("allshangbao")
    private double shangbao;
    /**
     * Filled from allincome. Nothing here ties it to the sum of balance, frozen, shangbao and
     * weimai.
     */
    @JsonProperty("allincome")
    private double total;
    @JsonProperty("allweimai")
    private double weimai;

    public double getAllshangbao_recommend() {
        return this.allshangbao_recommend;
    }

    public double getBalance() {
        return this.balance;
    }

    public List<LineChart> getData() {
        return this.data;
    }

    public double getFrozen() {
        return this.frozen;
    }

    public double getShangbao() {
        return this.shangbao;
    }

    public double getTotal() {
        return this.total;
    }

    public double getWeimai() {
        return this.weimai;
    }

    public void setAllshangbao_recommend(double allshangbao_recommend) {
        this.allshangbao_recommend = allshangbao_recommend;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public void setData(List<LineChart> data) {
        this.data = data;
    }

    public void setFrozen(double frozen) {
        this.frozen = frozen;
    }

    public void setShangbao(double shangbao) {
        this.shangbao = shangbao;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public void setWeimai(double weimai) {
        this.weimai = weimai;
    }
}
