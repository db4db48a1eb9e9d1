package com.torvilor.weimai.res;

import com.torvilor.weimai.R;

/**
 * 自定义控件属性数组（代替 R.styleable）
 */
public class StyleableAttrs {

    /**
     * PolygonLineView 的属性，下标依次为：0 xyLineColor，1 xyLineWidth，2 xyTextColor，3 xyTextSize，
     * 4 lineColor，5 interval，6 gridHeight，7 bgColor
     */
    public static final int[] LineChar = {
            R.attr.xyLineColor,
            R.attr.xyLineWidth,
            R.attr.xyTextColor,
            R.attr.xyTextSize,
            R.attr.lineColor,
            R.attr.interval,
            R.attr.gridHeight,
            R.attr.bgColor
    };
}
