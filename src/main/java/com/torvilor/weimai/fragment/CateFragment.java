/*
 * Shows a category browser that first fetches the top-level category list over HTTP and keeps it
 * in the static categoryData. Only once that succeeds does it build a ViewPager of
 * CategoryFragment pages, linked to a scrolling tab strip. Each tab shows a title and an icon.
 * TabColorTransition blends the title color and swaps the icon as a tab becomes selected, while
 * TitleScrollBar sizes the underline to the title text width, blended during swipes. The adapter,
 * transition and scroll bar all read categoryData, so initViews needs it set before it runs. The
 * all-categories dialog reports back through messageHandler.
 */
package com.torvilor.weimai.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvilor.weimai.R;
import com.torvilor.weimai.activity.SearchActivity;
import com.torvilor.weimai.dialog.CategoryAllDialog;
import com.torvilor.weimai.dto.v4.CateTopListV5;
import com.torvilor.weimai.fragment.market.CategoryFragment;
import com.torvilor.weimai.net.acc.CateTopListV5Acc;
import com.torvilor.weimai.net.http.WeimaiHttpResponseHandler;
import com.torvilor.weimai.net.requestparams.FairyParams;
import com.torvilor.weimai.net.result.BaseApiResult;
import com.torvilor.weimai.net.result.CommonApiResult;
import com.torvilor.weimai.util.DebugLog;
import com.torvilor.weimai.util.DensityUtil;
import com.torvilor.weimai.util.ImageOptions;
import com.torvilor.weimai.util.ToastUtils;
import com.torvilor.weimai.widget.view.color.ColorEvaluator;
import com.torvilor.weimai.widget.view.indicator.IndicatorView;
import com.torvilor.weimai.widget.view.indicator.ScrollIndicatorView;
import com.torvilor.weimai.widget.view.indicator.ScrollIndicatorViewPager;
import com.torvilor.weimai.widget.view.indicator.slidebar.ScrollBar;

public class CateFragment extends Fragment {

	protected ViewPager viewPager;

	protected ScrollIndicatorView indicatorView;

	protected CategoryPagerAdapter lastAdapter = null;
	/**
	 * Static, so it is shared by every instance of this fragment; it is written in handleSuccess
	 * and read by the adapter, tab transition and scroll bar.
	 */
	public static CateTopListV5 categoryData;
	public static CateFragment instance = null;
	private RelativeLayout searchBar;
	private ImageView allButton;
	private ScrollIndicatorViewPager indicatorViewPager;
	private FragmentManager fragmentManager;
	private LayoutInflater layoutInflater;
	private View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_cate, container, false);
		fragmentManager = getActivity().getSupportFragmentManager();
		// The request is asynchronous, so the view returned below has no adapter or listeners
		// until a successful response calls initViews.
		loadCategories();
		return rootView;
	}

	private void initViews() {
		allButton = (ImageView) rootView.findViewById(R.id.pagerall);
		searchBar = (RelativeLayout) rootView.findViewById(R.id.market_search_default);
		// Created here and attached at the setAdapter call below; getCount reads categoryData,
		// which is why this runs only after loading.
		pagerAdapter = new CategoryPagerAdapter(fragmentManager);
		viewPager = (ViewPager) rootView.findViewById(R.id.markect_pager);
		indicatorView = (ScrollIndicatorView) rootView.findViewById(R.id.pagerindicator);
		indicatorView.setScrollBar(
				new TitleScrollBar(getActivity(), indicatorView, Color.parseColor("#FFdb2013"), 5));
		// The first color is passed as from and the second as to; the tab text color is then
		// sampled along this pair as progress moves from 0 to 1.
		indicatorView.setOnTransitionListener(new TabColorTransition().setColors(
				Color.parseColor("#FFdb2013"), Color.parseColor("#FF6f727b")));
		// Keeps two category pages on each side of the current one alive instead of recreating
		// them on every swipe.
		viewPager.setOffscreenPageLimit(2);

		indicatorViewPager = new ScrollIndicatorViewPager(indicatorView, viewPager);
		layoutInflater = LayoutInflater.from(getActivity());

		indicatorViewPager.setAdapter(pagerAdapter);
		indicatorView.setSplitAuto(false);
		indicatorView.setPinnedTabView(false);
		indicatorView.setPinnedShadow(R.drawable.tabshadow,
				DensityUtil.dip2px(getActivity(), 5));
		indicatorView.setPinnedTabBgColor(0xffffffff);
		allButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Before the list has loaded there is no category text to pass, so a toast is
				// shown instead of the dialog.
				if (categoryData != null && categoryData.getToplevellist() != null) {
					// Passes the current tab's category text and this fragment's handler, so the
					// dialog can reply with messages.
					new CategoryAllDialog(getActivity(),
							categoryData.getToplevellist().get(indicatorView.getCurrentItem()).getText(), messageHandler).show();
				} else {
					ToastUtils.showToast(getActivity(), R.drawable.bg_failed_img, "尚未获取完整的分类信息");
				}
			}
		});
		searchBar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), SearchActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Message protocol: arg1 == 0 rebuilds all views with a fresh adapter; any other arg1 jumps to
	 * the page index in arg2.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 == 0) {
				initViews();
			} else {
				// false switches to the page at once, without the smooth-scroll animation.
				indicatorViewPager.setCurrentItem(msg.arg2, false);
			}
		};
	};

	private CategoryPagerAdapter pagerAdapter;

	private void loadCategories() {
		FairyParams params = new FairyParams();
		WeimaiHttpResponseHandler responseHandler = new WeimaiHttpResponseHandler<CommonApiResult<CateTopListV5>>() {

			@Override
			public void onFinish() {

			}

			@Override
			public void onSuccess(CommonApiResult<CateTopListV5> result) {
				handleSuccess(result);
			}

			@Override
			public void onFailure(int statusCode, CommonApiResult<CateTopListV5> result) {
				handleFailure(statusCode, result);
			}

			// Nothing is done on failure, so the pager and tabs stay unbuilt.
			public void handleFailure(int statusCode, CommonApiResult<CateTopListV5> response) {
			}

			public void handleSuccess(CommonApiResult<CateTopListV5> response) {
				// isAdded guards against a response arriving after the fragment is detached, when
				// getActivity would return null and view setup would fail.
				if (response != null && response.getData() != null && isAdded()) {
					CateFragment.categoryData = response.getData();
					initViews();
				}

			}
		};
		CateTopListV5Acc acc = new CateTopListV5Acc(params, responseHandler);
		acc.access();
	}

	public class TabColorTransition implements IndicatorView.OnTransitionListener {

		/**
		 * -1 marks a size as unset; text size scaling in onTransition applies only when both sizes
		 * are positive.
		 */
		private float selectedTextSize = -1f;
		private float normalTextSize = -1f;
		private float textSizeDelta = -1f;
		private boolean boldEnabled = false;
		private ColorEvaluator colorEvaluator;

		public TextView findTitleText(View tabItemView, int index) {
			return ((TextView) tabItemView.findViewById(R.id.title_tab));
		}

		public final TabColorTransition setColors(int from, int to) {
			// The evaluator spans 100 steps, matching the progress * 100 index used in
			// onTransition.
			colorEvaluator = new ColorEvaluator(to, from, 100);
			return this;
		}

		@Override
		public void onTransition(View view, int position, float progress) {
			TextView textView = findTitleText(view, position);
			ImageView imageView = findIconView(view, position);

			if (colorEvaluator != null) {
				// Progress runs from 0 to 1 and is scaled to a step index, e.g. 0.37 becomes step
				// 37.
				int color = colorEvaluator.getColor((int) (progress * 100));
				textView.setTextColor(color);
			}

			DebugLog.log("ttttttt  " + progress + categoryData.getToplevellist().get(position).getIcon_selected());
			// The selected icon appears only near full selection: progress 0.95 loads
			// icon_selected, while 0.5 still loads the normal icon.
			if (progress > 0.9) {
				ImageLoader.getInstance().displayImage(categoryData.getToplevellist().get(position).getIcon_selected(), imageView, ImageOptions.getProductOptions());
			} else {
				ImageLoader.getInstance().displayImage(categoryData.getToplevellist().get(position).getIcon(), imageView, ImageOptions.getProductOptions());
			}

			// Size is linear in progress: normal 14, delta 4 and progress 0.5 give 16. boldEnabled
			// picks raw pixels rather than the default TextView unit.
			if (normalTextSize > 0 && selectedTextSize > 0) {
				if (boldEnabled) {
					textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalTextSize + textSizeDelta * progress);
				} else {
					textView.setTextSize(normalTextSize + textSizeDelta * progress);
				}
			}
		}

		protected ImageView findIconView(View rootView, int index) {
			return ((ImageView) rootView.findViewById(R.id.img_tab));
		}
	}

	public class TitleScrollBar extends ScrollBar {
		private IndicatorView indicatorView;
		/**
		 * 0 means not yet measured; getWidth then measures the current tab lazily.
		 */
		private int cachedWidth = 0;

		public TitleScrollBar(Context context, IndicatorView indicatorView, int color, int height) {
			super(context, color, height);
			this.indicatorView = indicatorView;
		}

		private int measureTextWidth(TextView textView) {
			if (textView != null) {
				Rect bounds = new Rect();
				String text = textView.getText().toString();
				Paint paint = textView.getPaint();
				paint.getTextBounds(text, 0, text.length(), bounds);
				// Uses the right edge of the text bounds measured from the text origin, e.g. left
				// 2 and width 40 give 42.
				return bounds.left + bounds.width();
			}
			return 0;
		}

		@Override
		public int getWidth(int currentItem) {
			// Measures only once, and only after the indicator has an adapter, since item views do
			// not exist before that.
			if (cachedWidth == 0 && indicatorView.getIndicatorAdapter() != null) {
				TextView textView = getTitleView(indicatorView.getCurrentItem());
				if (textView != null) {
					cachedWidth = measureTextWidth(textView);
				}
			}
			return cachedWidth;
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			TextView currentTabTitle = getTitleView(position);
			int sw = measureTextWidth(currentTabTitle);
			int ow = sw;
			// The last tab has no following tab, so its own width is reused and the bar keeps a
			// constant width there.
			if (position < categoryData.getToplevellist().size() - 1) {
				TextView offsetTabTitle = getTitleView(position + 1);
				ow = measureTextWidth(offsetTabTitle);
			}
			// Blends the two title widths by swipe offset: sw 40, ow 60 and offset 0.25 give
			// 40*0.75 + 60*0.25 = 45.
			cachedWidth = (int) (sw * (1 - positionOffset) + ow * positionOffset);
		}

		protected TextView getTitleView(int position) {
			return (TextView) indicatorView.getItemView(position).findViewById(R.id.title_tab);
		}
	}

	private class CategoryPagerAdapter extends ScrollIndicatorViewPager.FragmentPagerAdapter {

		public CategoryPagerAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		@Override
		public int getCount() {
			// One page and one tab per top-level category.
			return categoryData.getToplevellist().size();
		}

		// Pages are always recreated when the data set changes.
		@Override
		public int getItemPosition(Object object) {
			return PagerAdapter.POSITION_NONE;
		}

		@Override
		public Fragment getFragmentForPage(int position) {
			// Each page gets a new CategoryFragment that receives its category id under the
			// "intent_int_index" key.
			CategoryFragment categoryFragment = new CategoryFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("intent_int_index", categoryData.getToplevellist().get(position).getId());
			categoryFragment.setArguments(bundle);
			return categoryFragment;
		}

		@Override
		public View getViewForTab(int position, View convertView, ViewGroup container) {
			// A recycled tab view is reused as is; only a missing one is inflated.
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.vw_tab_cate_item, container, false);
			}
			TextView textView = (TextView) convertView.findViewById(R.id.title_tab);
			ImageView imgView = (ImageView) convertView.findViewById(R.id.img_tab);
			textView.setText(categoryData.getToplevellist().get(position).getText());
			// 20dp of horizontal padding, converted to pixels for the current screen density.
			int l = DensityUtil.dip2px(getActivity(), 20);
			textView.setPadding(l, 0, l, 0);
			// Tabs start with the normal icon; onTransition swaps in the selected icon as the tab
			// becomes active.
			ImageLoader.getInstance().displayImage(categoryData.getToplevellist().get(position).getIcon(), imgView, ImageOptions.getProductOptions());

			return convertView;
		}
	}

}
