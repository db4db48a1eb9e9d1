/*
 * Describes the bar that the indicator draws under the tabs: a fixed color, a height in pixels,
 * and a width that matches the tab by default. Subclasses may override getWidth and
 * onPageScrolled.
 */
package com.torvilor.weimai.widget.view.indicator.slidebar;

import android.content.Context;

/**
 * 指示器标签下方的滑块：纯色横条，默认与标签同宽；子类可改宽度并跟随页面滑动更新。
 */
public class ScrollBar {

    private final int color;
    private final int height;

    public ScrollBar(Context context, int color, int height) {
        this.color = color;
        this.height = height;
    }

    public int getColor() {
        return color;
    }

    public int getHeight() {
        return height;
    }

    /** 滑块宽度，tabWidth 为滑块所在（插值后的）标签宽度 */
    public int getWidth(int tabWidth) {
        // By default the bar spans the whole interpolated tab.
        return tabWidth;
    }

    /** 页面滑动时回调（参数同 ViewPager.OnPageChangeListener.onPageScrolled） */
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }
}
