/*
 * Carries three frozen amounts as doubles, which Jackson fills from the JSON keys allfrozen,
 * frozen and sevenfrozen.
 */
package com.torvilor.weimai.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class FrozenIncomeDTO implements Serializable {
    @JsonProperty("allfrozen")
    private double all;
    /**
     * Bound to the JSON key frozen, while the Java accessors use the name g1. To change the wire
     * name, edit the annotation, not the field.
     */
    @JsonProperty("frozen")
    private double g1;
    /**
     * Bound to the JSON key sevenfrozen. A missing key leaves the primitive at 0.0, which cannot
     * be told apart from a real zero.
     */
    @JsonProperty("sevenfrozen")
    private double g2;
    /**
     * A fixed value keeps earlier serialized forms readable after compatible field changes.
     */
    private static final long serialVersionUID = 268048782840215573L;

    public double getAll() {
        return this.all;
    }

    public double getG1() {
        return this.g1;
    }

    public double getG2() {
        return this.g2;
    }

    public void setAll(double all) {
        this.all = all;
    }

    public void setG1(double g1) {
        this.g1 = g1;
    }

    public void setG2(double g2) {
        this.g2 = g2;
    }
}
