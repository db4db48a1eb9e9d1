/*
 * Holds three amounts as floats, bound from the JSON keys allmoney, mymoney and frozenmoney.
 * Nothing here checks that balance and frozen add up to amount.
 */
package com.torvilor.weimai.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

public class MoneyDTO {
    @JsonProperty("allmoney")
    private float amount;
    @JsonProperty("mymoney")
    private float balance;
    @JsonProperty("frozenmoney")
    private float frozen;

    public float getAmount() {
        return this.amount;
    }

    public float getBalance() {
        return this.balance;
    }

    public float getFrozen() {
        return this.frozen;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public void setBalance(float balance) {
        this.balance = balance;
    }

    public void setFrozen(float frozen) {
        this.frozen = frozen;
    }
}
