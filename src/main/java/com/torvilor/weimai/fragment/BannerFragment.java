/*
 * Shows a paged banner carousel that reloads its banners on every resume and advances one page
 * every five seconds. onResume asks HomeService for banners through dataHandler and starts a new
 * single-thread scheduler running AutoScrollTask. onPause shuts that scheduler down, so scrolling
 * runs only while the fragment is resumed. The handler fills the user id and token into each
 * banner link before passing the list to the adapter. onViewCreated wires up the pager, adapter
 * and circle indicator that both paths read.
 */
package com.torvilor.weimai.fragment;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvilor.weimai.R;
import com.torvilor.weimai.adapter.BannerPagerAdapter;
import com.torvilor.weimai.app.MessageHandler;
import com.torvilor.weimai.dto.BannerDTO;
import com.torvilor.weimai.service.HomeService;
import com.torvilor.weimai.ui.BaseFragment;
import com.torvilor.weimai.util.UserPrefs;
import com.torvilor.weimai.widget.pager.CirclePageIndicator;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class BannerFragment extends BaseFragment {

	private ViewPager viewPager;
	private CirclePageIndicator pageIndicator;
	private BannerPagerAdapter bannerAdapter;

	/**
	 * Runs on the scheduler thread. It computes the next page there and posts the page change to
	 * the UI thread, because views may only be changed on that thread.
	 */
	class AutoScrollTask implements Runnable {
		@Override
		public void run() {
			if (viewPager != null && bannerAdapter != null
					&& bannerAdapter.getCount() > 0) {
				currentPage = viewPager.getCurrentItem();
				// Wraps from the last page back to the first: with 4 banners, page 3 becomes (3 +
				// 1) % 4 = 0.
				currentPage = (currentPage + 1) % bannerAdapter.getCount();
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (viewPager != null && bannerAdapter != null)
							viewPager.setCurrentItem(currentPage);
					}
				});
			}
		}
	}

	/**
	 * Replaced with a new executor in each onResume, because an executor that has been shut down
	 * cannot accept new tasks.
	 */
	private ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
	/**
	 * Written on the scheduler thread and read by the runnable posted to the UI thread; holds the
	 * page to show next.
	 */
	private int currentPage;

	class BannerDataHandler extends MessageHandler {

		/**
		 * Replaces the {id} and {token} placeholders in the banner link with the stored user id
		 * and token. For example, a={id}&b={token} becomes a=42&b=<token> for user 42.
		 */
		private void fillHrefPlaceholders(BannerDTO banner) {
			String href = banner.getHref();
			href = href.replace("{id}", UserPrefs.getUserId());
			String userToken = UserPrefs.getUserToken();
			href = href.replace("{token}", userToken);
			banner.setHref(href);
		}

		@Override
		public void onMessageReceived(Message msg) {
			// Drops the result if the fragment is no longer attached, since the response can
			// arrive after it has left its activity.
			if (!isAdded())
				return;
			List<BannerDTO> objList = (List<BannerDTO>) msg.obj;
			// A null or empty list leaves the adapter's current banners and the indicator
			// unchanged.
			if (objList != null && objList.size() > 0) {
				for (int idx = 0; idx < objList.size(); ++idx) {
					fillHrefPlaceholders(objList.get(idx));
				}
				bannerAdapter.setBanners(objList);
				if (objList.size() > 0) {
					pageIndicator.setVisibility(View.VISIBLE);
				} else {
					pageIndicator.setVisibility(View.GONE);
				}
			}
		}

		@Override
		public void onMessageError(Message msg) {
		}
	}

	private BannerDataHandler dataHandler = new BannerDataHandler();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_banner, container, false);
		return view;
	}

	@Override
	public void onPause() {
		// Shutting down cancels the periodic auto-scroll task, so no further scroll runs start
		// while paused.
		if (scheduler != null && !scheduler.isShutdown()) {
			scheduler.shutdown();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		HomeService.getBanner(dataHandler);
		// Shuts down any scheduler that is still running, so only one auto-scroll task ticks at a
		// time.
		if (scheduler != null && !scheduler.isShutdown()) {
			scheduler.shutdown();
		}
		scheduler = Executors.newSingleThreadScheduledExecutor();
		// The first advance comes after 1 second, then one every 5 seconds.
		scheduler.scheduleAtFixedRate(new AutoScrollTask(), 1, 5,
				TimeUnit.SECONDS);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		bannerAdapter = new BannerPagerAdapter(getActivity()
				.getSupportFragmentManager());
		viewPager = (ViewPager) view.findViewById(R.id.pager);
		viewPager.setAdapter(bannerAdapter);
		pageIndicator = (CirclePageIndicator) view.findViewById(R.id.indicator);
		pageIndicator.setViewPager(viewPager);
		pageIndicator.setSnap(true);
	}

	@Override
	public void onTabSelected(String title) {
	}
}
