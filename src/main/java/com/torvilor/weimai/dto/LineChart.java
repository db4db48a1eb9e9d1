/*
 * Holds one chart point as a name and value pair, both kept as strings and only read here.
 */
package com.torvilor.weimai.dto;

import java.io.Serializable;

/**
 * 收益明细图表的一个点: 名称(日期)和数值
 */
public class LineChart implements Serializable {
    private static final long serialVersionUID = 5043745213345037733L;
    private String name;
    private String value;

    public String getName() {
        return this.name;
    }

    public String getValue() {
        return this.value;
    }
}
