/*
 * Holds one delivery address and builds its display text, where toStr joins province, city, area
 * and detail in that order.
 */
package com.torvilor.weimai.dto.v4;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Address extends BaseModel {
    private static final long serialVersionUID = -321501782421405803L;
    private String id;
    private String name;
    private String mobile;
    /**
     * Jackson binds these three private fields, which have no getters, through these annotations
     * under the same names.
     */
    @JsonProperty("province")
    private String province;
    @JsonProperty("city")
    private String city;
    @JsonProperty("area")
    private String area;
    private String detail;

    public String getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public String getMobile() {
        return this.mobile;
    }

    public String getDetail() {
        return this.detail;
    }

    /**
     * 省市区+详细地址
     */
    public static String toStr(Address address) {
        if (address == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // Parts are joined without separators and null parts are skipped, e.g. "A", null, "C", "D"
        // gives "ACD"; id, name and mobile are left out.
        String[] parts = { address.province, address.city, address.area, address.detail };
        for (String part : parts) {
            if (part != null) {
                sb.append(part);
            }
        }
        return sb.toString();
    }
}
