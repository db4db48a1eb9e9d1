/*
 * Shows a search entry above an auto-playing image carousel with dot indicators. setData copies
 * the banner list, rebuilds the dots and moves the pager to the first real page. When there are
 * two or more items, the adapter pads the list with one copy page at each end, and toRealPosition
 * and toLoopPosition convert between pager pages and list indices. When the pager comes to rest on
 * a copy page, onPageScrollStateChanged jumps without animation to the matching real page, so
 * scrolling appears endless. A Timer advances one page every five seconds and is paused while a
 * finger is on the pager.
 */
package com.torvilor.weimai.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvilor.weimai.R;
import com.torvilor.weimai.activity.SearchActivity;
import com.torvilor.weimai.activity.SimpleWebActivity;
import com.torvilor.weimai.dto.MainAreaDTO;
import com.torvilor.weimai.util.ImageOptions;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@SuppressWarnings("deprecation")
public class MarketBannerView extends FrameLayout implements ViewPager.OnPageChangeListener{

	private BannerViewPager bannerPager;
	
	/**
	 * Shared by the adapter, the position maps and canLoop; setData refills it in place rather
	 * than replacing it.
	 */
	private List<MainAreaDTO> items = new ArrayList<MainAreaDTO>();
	private Timer autoPlayTimer;
	private TimerTask autoPlayTask;
	private View bannerRoot;
	private LinearLayout flagLayout;
	private BannerPagerAdapter adapter;
	
	private RelativeLayout searchDefault;

	public MarketBannerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public MarketBannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public MarketBannerView(Context context) {
		super(context);
		initView();
	}
	
	//设置开始的指示器
		private void addIndicators(int num) {
			// Old dots are cleared first so repeated setData calls do not stack them. Only the
			// first dot has no left margin; the rest are spaced by the banner_point_space
			// dimension.
			flagLayout.removeAllViews();
			for (int i = 0; i < num; i++) {
				ImageView tmp = new ImageView(getContext());
				RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				lp.setMargins(i == 0 ? 0 : getResources().getDimensionPixelSize(R.dimen.banner_point_space), 0, 0, 0);
				tmp.setLayoutParams(lp);
				Drawable dw = getResources().getDrawable(R.drawable.bannner_point);
				tmp.setImageDrawable(dw);
				flagLayout.addView(tmp);
			}
		}

		private void selectIndicator(int position) {
			for (int j = 0; j < flagLayout.getChildCount(); j++) {
				flagLayout.getChildAt(j).setSelected(j == position);
			}
		}

	private void initView() {
		inflate(getContext(), R.layout.view_markect_banner, this);
		setBackgroundColor(getResources().getColor(R.color.white));
		searchDefault = (RelativeLayout) findViewById(R.id.market_search_default);
		bannerPager = (BannerViewPager) findViewById(R.id.banner_pager);
		
		adapter = new BannerPagerAdapter();
		bannerPager.setAdapter(adapter);
		bannerPager.setOnPageChangeListener(this);
		// Auto play pauses on finger down and restarts on up, cancel or outside, so the timer does
		// not move the page mid-drag. Returning false leaves the event for the pager to handle.
		bannerPager.setOnDispatchTouchEventListener(new OnTouchListener() {
			
			@SuppressLint("ClickableViewAccessibility") @Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					stopAutoPlay();
					break;

				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_OUTSIDE:
					startAutoPlay();
					break;

				default:
					break;
				}
				return false;
			}
		});
		bannerRoot = findViewById(R.id.rl_banner_root);
		flagLayout = (LinearLayout) findViewById(R.id.ll_select_flag);
		
		searchDefault.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), SearchActivity.class);
				intent.putExtra("user_mode", 0);
				getContext().startActivity(intent);
			}
		});
	}
	
	public void applyDragAlpha(float dragY) {
		// The search row fades linearly with drag distance, ignoring direction: a drag of -75
		// gives alpha 1 - 75/150 = 0.5, 150 or more hides it, and 0.1 or less restores it.
		dragY = Math.abs(dragY);
		if (dragY >= 150) {
			setAlpha(0f);
		} else if (dragY < 150 && dragY > 0.1f) {
			float alpha = 1 - (dragY / 150);
			setAlpha(alpha);
		} else {
			setAlpha(1f);
		}
	}
	
	public void setData(List<MainAreaDTO> data) {
		items.clear();
		items.addAll(data);
		if (items.isEmpty()) {
			bannerRoot.setVisibility(View.GONE);
		} else {
			bannerRoot.setVisibility(View.VISIBLE);
			// The adapter is notified before setCurrentItem so the pager already knows the padded
			// count; when looping, page 1 is the first real item.
			adapter.notifyDataSetChanged();
			addIndicators(items.size());
			bannerPager.setCurrentItem(1, false);
			selectIndicator(0);
		}
		startAutoPlay();
	}
	
	/**
	 * When looping, pager page p maps to (p + n - 1) % n: for n = 3, pages 0 to 4 map to items 2,
	 * 0, 1, 2, 0, so each end page copies the opposite end.
	 */
	int toRealPosition(int position) {
		if (canLoop() && !items.isEmpty()) {
			return (position + items.size() - 1) % items.size();
		} else {
			return position;
		}
	}
	
	/**
	 * Sends a copy page to its real twin: for n = 3, page 0 becomes 3 and page 4 becomes 1, and
	 * every other page is returned unchanged.
	 */
	int toLoopPosition(int position) {
		if (canLoop() && !items.isEmpty()) {
			if (0 == position) {
				position += items.size();
			} else if (position == items.size() + 1) {
				position -= items.size();
			}
		}
		return position;
	}

	public void startAutoPlay() {
		// Stopping first cancels any earlier task, so repeated calls do not stack tasks and speed
		// up the carousel.
		stopAutoPlay();
		if (autoPlayTimer == null) {
			autoPlayTimer = new Timer("auto_play_banner");
		}
		autoPlayTask = new TimerTask() {
			@Override
			public void run() {
				// The timer runs on its own thread, so the page change is posted to the pager's UI
				// thread.
				bannerPager.post(new Runnable() {
					@Override
					public void run() {
						if (adapter.getCount() != 0) {
							// With n = 3 the count is 5; from page 3 the step goes to page 4, the
							// copy of item 0, and the idle handler then swaps in page 1.
							bannerPager.setCurrentItem((bannerPager.getCurrentItem() + 1) % adapter.getCount());
						}
					}
				});
			}
		};
		autoPlayTimer.schedule(autoPlayTask, 5000, 5000);
	}

	public void stopAutoPlay() {
		if (autoPlayTask == null || autoPlayTimer == null) {
			return;
		} else {
			autoPlayTask.cancel();
			// Purge drops cancelled tasks from the timer queue, while the timer itself is kept for
			// the next startAutoPlay.
			autoPlayTimer.purge();
			autoPlayTask = null;
		}
	}

	boolean canLoop() {
		return items != null && items.size() > 1;
	}
	
	private class BannerPagerAdapter extends PagerAdapter {

		/**
		 * Keyed by pager position and held through weak references, so cached image views can be
		 * collected once the pager drops them.
		 */
		private SparseArray<WeakReference<ImageView>> viewCache = new SparseArray<WeakReference<ImageView>>();

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return canLoop() ? items.size() + 2 : items.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			final int realPosition = toRealPosition(position);
			ImageView imageView = null;
			WeakReference<ImageView> ref = viewCache.get(position);
			if (ref != null) {
				imageView = ref.get();
			}
			if (imageView == null) {
				imageView = new ImageView(getContext());
				ViewPager.LayoutParams layoutParams2 = new ViewPager.LayoutParams();
				layoutParams2.width = LayoutParams.MATCH_PARENT;
				layoutParams2.height = LayoutParams.MATCH_PARENT;
				imageView.setLayoutParams(layoutParams2);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The banner is read from the tag at click time, because a cached view is
						// re-tagged each time it is instantiated again.
						MainAreaDTO banner = (MainAreaDTO) v.getTag();
						if (!TextUtils.isEmpty(banner.getDetailUrl())) {
							Intent intent = new Intent(getContext(), SimpleWebActivity.class);
							intent.putExtra("href", banner.getDetailUrl());
							getContext().startActivity(intent);
						}
					}
				});
				viewCache.put(position, new WeakReference<ImageView>(imageView));
			}
			MainAreaDTO banner = items.get(realPosition);
			imageView.setTag(banner);
			ImageLoader.getInstance().displayImage(banner.getImgUrl(), imageView, ImageOptions.getGridThreeOptions());
			container.addView(imageView, 0);
			return imageView;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (state == ViewPager.SCROLL_STATE_IDLE && canLoop()) {
			final int currentPage = bannerPager.getCurrentItem();
			// Acts only when scrolling has stopped on page 0 or the last page. Posting defers the
			// jump until after this callback returns.
			if (0 == currentPage || currentPage == adapter.getCount() - 1) {
				bannerPager.post(new Runnable() {
					@Override
					public void run() {
						bannerPager.setCurrentItem(toLoopPosition(currentPage), false);
					}
				});
			}
		}
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
		selectIndicator(toRealPosition(arg0));
	}
	
	@Override
	public void setAlpha(float alpha) {
		searchDefault.setAlpha(alpha);
		findViewById(R.id.market_search_iv).setAlpha(alpha);
		findViewById(R.id.market_search_text).setAlpha(alpha);
	}

	public void hideSearch() {
		if (searchDefault != null)
			searchDefault.setVisibility(View.GONE);
		
	}
	
}
