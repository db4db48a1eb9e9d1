/*
 * Serializable record of one third-party link, made of id, name and type strings. The JSON keys
 * spell thirdParty where the fields say thirdPart, so each field carries an explicit annotation.
 */
package com.torvilor.weimai.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class ThirdPartDTO implements Serializable {
    @JsonProperty("thirdPartyId")
    private String thirdPartId;
    @JsonProperty("thirdPartyName")
    private String thirdPartName;
    /**
     * A String rather than a number, so comparisons must use equals, not ==.
     */
    @JsonProperty("thirdPartyType")
    private String thirdPartType;
    /**
     * A fixed value keeps earlier serialized forms readable after compatible field changes.
     */
    private static final long serialVersionUID = -8900017572503024591L;

    public String getThirdPartId() {
        return this.thirdPartId;
    }

    public String getThirdPartName() {
        return this.thirdPartName;
    }

    public String getThirdPartType() {
        return this.thirdPartType;
    }

    public void setThirdPartId(String thirdPartId) {
        this.thirdPartId = thirdPartId;
    }

    public void setThirdPartName(String thirdPartName) {
        this.thirdPartName = thirdPartName;
    }

    public void setThirdPartType(String thirdPartType) {
        this.thirdPartType = thirdPartType;
    }
}
