/*
 * Keeps a ScrollIndicatorView and a ViewPager in step in both directions. Page scroll and page
 * selection events move the indicator's bar and selection, and a tapped tab sets the pager's page.
 * One adapter supplies both the fragments and the tab views, so both sides read the same page
 * count.
 */
package com.torvilor.weimai.widget.view.indicator;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

/**
 * 把 ScrollIndicatorView 和 ViewPager 绑在一起：页面滑动时标签和滑块跟随，点击标签切换页面。
 */
public class ScrollIndicatorViewPager {

    /** 同时提供页面 Fragment 和对应标签视图的适配器 */
    public abstract static class FragmentPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {

        public FragmentPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        /**
         * Routes the pager's fragment lookup to getFragmentForPage.
         */
        @Override
        public Fragment getItem(int position) {
            return getFragmentForPage(position);
        }

        public abstract Fragment getFragmentForPage(int position);

        public abstract View getViewForTab(int position, View convertView, ViewGroup container);
    }

    private final ScrollIndicatorView indicatorView;
    private final ViewPager viewPager;

    public ScrollIndicatorViewPager(ScrollIndicatorView indicatorView, ViewPager viewPager) {
        this.indicatorView = indicatorView;
        this.viewPager = viewPager;
        // setOnPageChangeListener holds a single listener, so any listener set on this pager
        // before is replaced.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                ScrollIndicatorViewPager.this.indicatorView.onPageScrolled(position, positionOffset,
                        positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                ScrollIndicatorViewPager.this.indicatorView.setCurrentItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        indicatorView.setOnItemSelectListener(new ScrollIndicatorView.OnItemSelectListener() {

            @Override
            public void onItemSelected(int position) {
                // Jumps without animation; the pager's onPageSelected then reports the same
                // position back to the indicator.
                ScrollIndicatorViewPager.this.viewPager.setCurrentItem(position, false);
            }
        });
    }

    public void setAdapter(FragmentPagerAdapter adapter) {
        // The order matters: the pager gets the adapter first, then the indicator builds its tabs
        // from it, and finally the indicator takes the pager's current page.
        viewPager.setAdapter(adapter);
        indicatorView.setAdapter(adapter);
        indicatorView.setCurrentItem(viewPager.getCurrentItem());
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        viewPager.setCurrentItem(item, smoothScroll);
        indicatorView.setCurrentItem(item);
    }
}
