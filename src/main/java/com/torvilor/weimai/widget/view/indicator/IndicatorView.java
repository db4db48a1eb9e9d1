/*
 * Lets transition listeners and other code read an indicator's adapter, selected index and tab
 * views without knowing its concrete class.
 */
package com.torvilor.weimai.widget.view.indicator;

import android.view.View;

/**
 * 标签指示器：一排标签，当前标签随 ViewPager 变化
 */
public interface IndicatorView {

    /** 标签切换过程中的回调，selectPercent 为 1 表示完全选中，0 表示未选中 */
    interface OnTransitionListener {
        void onTransition(View view, int position, float selectPercent);
    }

    ScrollIndicatorViewPager.FragmentPagerAdapter getIndicatorAdapter();

    int getCurrentItem();

    View getItemView(int position);
}
