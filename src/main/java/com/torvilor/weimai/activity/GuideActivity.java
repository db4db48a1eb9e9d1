/*
 * Shows four intro pages in a ViewPager with a row of dot indicators, and keeps the selected dot
 * in step with the current page through the page-change listener.
 */
package com.torvilor.weimai.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.torvilor.weimai.R;
import com.torvilor.weimai.adapter.GuidePagerAdapter;
import com.torvilor.weimai.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity {
	private LinearLayout indicatorLayout;

	/**
	 * Old dots are removed first, so repeated calls do not stack. Every dot but the first gets a
	 * left margin of guide_point_space, so four dots get margins 0, s, s, s.
	 */
	private void addIndicatorPoints(int aDesiredCount) {
		indicatorLayout.removeAllViews();
		for (int aCount = 0; aCount < aDesiredCount; aCount++) {
			ImageView aPoint = new ImageView(this);
			RadioGroup.LayoutParams aLayoutParams = new RadioGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			aLayoutParams.setMargins(aCount != 0 ? getResources()
					.getDimensionPixelSize(R.dimen.guide_point_space) : 0, 0,
					0, 0);
			aPoint.setLayoutParams(aLayoutParams);
			aPoint.setImageDrawable(getResources().getDrawable(
					R.drawable.guide_point));
			indicatorLayout.addView(aPoint);
		}
	}

	private void selectIndicator(int pIndex) {
		// Exactly one dot is selected when pIndex lies within the child count; an out-of-range
		// index clears them all.
		for (int aCount = 0; aCount < indicatorLayout.getChildCount(); aCount++) {
			indicatorLayout.getChildAt(aCount).setSelected(aCount == pIndex);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 准备引导页
		List<View> pagers = new ArrayList<View>();
		LayoutInflater inflater = getLayoutInflater();
		pagers.add(inflater.inflate(R.layout.vp_guide_page1, null));
		pagers.add(inflater.inflate(R.layout.vp_guide_page2, null));
		pagers.add(inflater.inflate(R.layout.vp_guide_page3, null));
		pagers.add(inflater.inflate(R.layout.vp_guide_page4, null));

		ViewGroup root = (ViewGroup) inflater
				.inflate(R.layout.act_guide, null);
		indicatorLayout = (LinearLayout) root
				.findViewById(R.id.lguide_select_flag);
		ViewPager aPager = (ViewPager) root.findViewById(R.id.guide_view_pages);
		setContentView(root);

		GuidePagerAdapter adapter = new GuidePagerAdapter(this, pagers);
		aPager.setAdapter(adapter);
		aPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			public void onPageSelected(int pIndex) {
				selectIndicator(pIndex);
			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			public void onPageScrollStateChanged(int arg0) {
			}
		});

		// The count must match the four pages added above, or dots and pages fall out of step.
		addIndicatorPoints(4);
		// The listener fires only when the page changes, so the first dot is selected directly.
		selectIndicator(0);

	}

}
