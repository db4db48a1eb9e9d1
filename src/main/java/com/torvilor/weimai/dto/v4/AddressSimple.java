package com.torvilor.weimai.dto.v4;

/**
 * 订单中的收货地址
 */
public class AddressSimple extends BaseModel {
    private static final long serialVersionUID = 1829052096102938148L;
    private String name;
    private String mobile;
    private String province;
    private String city;
    private String area;
    private String detail;

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getArea() {
        return area;
    }

    public String getDetail() {
        return detail;
    }
}
