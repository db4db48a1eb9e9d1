/*
 * Shows hot suggestions for the class id from the "key_class_id" extra as tabbed fragment pages.
 * Tab 0 covers the whole class and tab n covers entry n-1 of the level list that loadSuggestData
 * fetches; until that list arrives the adapter reports no pages. On success the data is stored and
 * notifyDataSetChanged rebuilds every tab. The all button lists the levels in a dialog, and
 * onDismiss turns the chosen entry into a tab index. TabScrollBar sizes the underline to the tab
 * text, and TextColorTransition blends the tab text color while scrolling.
 */
package com.torvilor.weimai.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvilor.weimai.R;
import com.torvilor.weimai.dialog.CategoryTextDialog;
import com.torvilor.weimai.dto.v4.CateHotSuggestData;
import com.torvilor.weimai.fragment.market.HotSuggestFragment;
import com.torvilor.weimai.net.acc.CateHotSuggestAcc;
import com.torvilor.weimai.net.http.WeimaiHttpResponseHandler;
import com.torvilor.weimai.net.requestparams.CateHotSuggestParams;
import com.torvilor.weimai.net.result.BaseApiResult;
import com.torvilor.weimai.net.result.CommonApiResult;
import com.torvilor.weimai.ui.BaseActivity;
import com.torvilor.weimai.util.DensityUtil;
import com.torvilor.weimai.util.ToastUtils;
import com.torvilor.weimai.widget.view.color.ColorEvaluator;
import com.torvilor.weimai.widget.view.indicator.IndicatorView;
import com.torvilor.weimai.widget.view.indicator.ScrollIndicatorView;
import com.torvilor.weimai.widget.view.indicator.ScrollIndicatorViewPager;
import com.torvilor.weimai.widget.view.indicator.slidebar.ScrollBar;

public class HotSuggestActivity extends BaseActivity implements DialogInterface.OnDismissListener{

	protected ViewPager viewPager;
	protected ScrollIndicatorView indicatorView;
	private ScrollIndicatorViewPager indicatorViewPager;
	private CategoryPagerAdapter pagerAdapter;
	private FragmentManager fragmentManager;
	private ImageView allButton;
	private CategoryTextDialog levelDialog;
	
	private CateHotSuggestData suggestData;
	private int classId;
	
	private void loadSuggestData(){
		// The extra defaults to 0, and then no request is made and the pager stays empty.
		if (classId == 0) return;
		CateHotSuggestParams params = new CateHotSuggestParams();
		params.setClassId(classId);
		WeimaiHttpResponseHandler responseHandler = new WeimaiHttpResponseHandler() {
			
			@Override
			public void onSuccess(BaseApiResult aResult) {
				handleSuccess((CommonApiResult<CateHotSuggestData>) aResult);
			}
			
			@Override
			public void onFailure(int aAction,BaseApiResult aResult) {
				handleFailure(aAction, (CommonApiResult<CateHotSuggestData>)aResult);
			}
			
			public void handleSuccess(CommonApiResult<CateHotSuggestData> aResult) {
				// A null result or null data keeps the previous state; failures go to
				// handleCommonFailure instead.
				if (null != aResult && null != aResult.getData()){
					suggestData = aResult.getData();
					pagerAdapter.notifyDataSetChanged();
				}
			}
			
			public void handleFailure(int aAction,
					CommonApiResult<CateHotSuggestData> aResult) {
				handleCommonFailure(getApplicationContext(), aAction, aResult);
			}
		};
		CateHotSuggestAcc acc = new CateHotSuggestAcc(params, responseHandler);
		acc.access();
	}
	private void initTabs(){
		setTitleText(getString(R.string.hot_suggest));
		View titleLeftButton = findViewById(R.id.title_left_button);
		titleLeftButton.setVisibility(View.VISIBLE);
		titleLeftButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		allButton = (ImageView) findViewById(R.id.pagerall);
		pagerAdapter = new CategoryPagerAdapter(fragmentManager);
		viewPager = (ViewPager) findViewById(R.id.markect_pager);
		indicatorView = (ScrollIndicatorView) findViewById(R.id.pagerindicator);

		indicatorView.setScrollBar(new TabScrollBar(this, indicatorView, Color.parseColor("#FFdb2013"), 5));

		indicatorView.setOnTransitionListener(new TextColorTransition().setColors(Color.parseColor("#FFdb2013"), Color.parseColor("#FF6f727b")));
		// Keeps two pages on each side of the current one alive.
		viewPager.setOffscreenPageLimit(2);
		
		indicatorViewPager = new ScrollIndicatorViewPager(indicatorView, viewPager);
		indicatorViewPager.setAdapter(pagerAdapter);
		indicatorView.setSplitAuto(false);
		indicatorView.setPinnedTabView(false);
		indicatorView.setPinnedShadow(R.drawable.tabshadow, DensityUtil.dip2px(this, 5));
		indicatorView.setPinnedTabBgColor(Color.WHITE);
		
		allButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Until the level list has loaded the dialog has nothing to list, so a toast is
				// shown instead.
				if (null == suggestData || null == suggestData.getLevelList()){
					ToastUtils.showToast(getApplicationContext(), R.drawable.bg_failed_img, "尚未获取完整的分类信息");
					return;
				}
				// The dialog is created once and reused, with its items refreshed on every open.
				if (null == levelDialog){
					levelDialog = new CategoryTextDialog(HotSuggestActivity.this);
				}
				levelDialog.setItems(suggestData.getLevelList());
				int selected = indicatorView.getCurrentItem();
				// Tab 0 has no dialog entry, so it maps to -1; tab 3 maps to entry 2.
				levelDialog.setSelectedPosition(selected > 0 ? selected-1:-1);
				levelDialog.setOnDismissListener(HotSuggestActivity.this);
				levelDialog.show();
			}
		});
		
	}
	@Override
	protected void onCreate(Bundle aSavedInstanceState) {
		fragmentManager = getSupportFragmentManager();
		classId = getIntent().getIntExtra("key_class_id", 0);
		super.onCreate(aSavedInstanceState);
		setContentView(R.layout.act_hot_suggest);
		initTabs();
		loadSuggestData();
	}

	private class CategoryPagerAdapter extends ScrollIndicatorViewPager.FragmentPagerAdapter{


		
		public CategoryPagerAdapter(
				FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		@Override
		public int getCount() {
			// One extra tab covers the whole class: four levels give five tabs, and no data gives
			// zero.
			return null != suggestData && null != suggestData.getLevelList()?suggestData.getLevelList().size() + 1:0;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes ViewPager drop and recreate every page on notifyDataSetChanged,
			// so tabs built before the data loaded are replaced.
			return PagerAdapter.POSITION_NONE;
		}

		@Override
		public Fragment getFragmentForPage(int position) {
			HotSuggestFragment fragment = new HotSuggestFragment();
			Bundle args = new Bundle();
			// Position 0 passes the class id itself; position p passes the id of level entry p-1.
			args.putInt("intent_int_index", position == 0?classId:suggestData.getLevelList().get(position-1).getId());
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public View getViewForTab(int position, View convertView, ViewGroup container) {
			// A recycled tab view is reused; only its text and 15dp side padding are set each
			// time.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.tab_top, container, false);
			}
			TextView textView = (TextView) convertView;
			if (position == 0){
				textView.setText(R.string.hot_suggest_tab_all);
			}
			else{
				textView.setText(suggestData.getLevelList().get(position-1).getText());
			}
			int px = DensityUtil.dip2px(HotSuggestActivity.this, 15);
			textView.setPadding(px, 0, px, 0);
			return convertView;
		}

	}
	/**
	 * Underline whose width follows the tab text: measured lazily from the current tab, then
	 * updated on every scroll step.
	 */
	public class TabScrollBar extends ScrollBar {

		private int cachedWidth = 0;
		private IndicatorView indicator;
		public TabScrollBar(Context context, IndicatorView indicatorView, int color, int height) {
			super(context, color, height);
			indicator = indicatorView;
		}

		private int measureTextWidth(TextView textView){
			int width = 0;
			if (null != textView){
				Rect rect=new Rect();
				String text = textView.getText().toString();
				textView.getPaint().getTextBounds(text, 0, text.length(), rect);
				// Adding rect.left counts the text's left offset inside its bounds, so left 2 and
				// width 40 give 42.
				width = rect.left + rect.width();
			}
			return width;
		}
		/**
		 * 滚动条的宽度取当前标签文字的宽度
		 */
		@Override
		public int getWidth(int position) {
			// Measures only while the cache is 0; once a nonzero width is stored here or by
			// onPageScrolled, it is returned as is.
			if (0 == cachedWidth){
				if (null != indicator.getIndicatorAdapter()){
					TextView currentView = getTextView(indicator.getCurrentItem());
					if (null != currentView){
						cachedWidth = measureTextWidth(currentView);
					}
				}
			}
			return cachedWidth;
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			int currentWidth = measureTextWidth(getTextView(position));
			int nextWidth = position < (suggestData.getLevelList().size() - 1)?measureTextWidth(getTextView(position + 1)):currentWidth;
			// Linear blend by scroll offset: widths 40 and 60 at offset 0.25 give 40*0.75 +
			// 60*0.25 = 45.
			cachedWidth = (int)(currentWidth * (1 - positionOffset) + nextWidth * positionOffset);
		}
		
		protected TextView getTextView(int itemPosition){
			return (TextView)indicator.getItemView(itemPosition).findViewById(R.id.justText);
		}

	}
	public class TextColorTransition implements IndicatorView.OnTransitionListener {

		private float startSize = -1;
		private float endSize = -1;
		private float sizeRange = -1;
		private ColorEvaluator palette;
		private boolean isSP = false;

		public TextView getTextView(View tabItemView, int position){
			return (TextView)tabItemView.findViewById(R.id.justText);
		}
		
		public final TextColorTransition setColors(int startColor, int endColor) {
			// The evaluator is built over 100 steps, so onTransition maps offset 0.5 to step 50.
			palette = new ColorEvaluator(endColor,startColor, 100);
			return this;
		}


		@Override
		public void onTransition(View view, int position, float positionOffset) {
			TextView textView = getTextView(view,position);
			if (palette != null) {
				textView.setTextColor(palette.getColor((int) (100 * positionOffset)));
			}
			if (endSize > 0 && startSize>0){
				if (isSP){
					textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (endSize + sizeRange * positionOffset));
				}else {
					textView.setTextSize(endSize + sizeRange * positionOffset);
				}
			}
		}

	}
	@Override
	public void onDismiss(DialogInterface dialog) {
		// Dialog position i selects tab i+1, so position 2 opens tab 3 and -1 opens tab 0. The
		// switch is skipped when that tab is already current, and otherwise happens without
		// animation.
		if (dialog == levelDialog){
			int index = levelDialog.getSelectedPosition();
			index++;
			if (index != indicatorView.getCurrentItem()){
				indicatorViewPager.setCurrentItem(index, false);
			}
		}
	}
}
