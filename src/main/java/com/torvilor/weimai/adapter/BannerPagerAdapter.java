/*
 * Feeds banner fragments to a view pager, one fragment per banner in the list given to setBanners.
 */
package com.torvilor.weimai.adapter;

import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.torvilor.weimai.dto.BannerDTO;
import com.torvilor.weimai.fragment.BannerFragment2;

import java.util.ArrayList;
import java.util.List;

public class BannerPagerAdapter extends FragmentStatePagerAdapter {

	private List<BannerDTO> banners = new ArrayList<BannerDTO>();

	public BannerPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int item) {
		return banners.size() == 0 ? BannerFragment2.newInstance(null) : BannerFragment2.newInstance(banners.get(item));
	}

	public void setBanners(List<BannerDTO> banners) {
		this.banners.clear();
		// The given items are copied into this adapter's own list, and a null argument throws.
		this.banners.addAll(banners);
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.banners.size();
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager drop and rebuild every page after notifyDataSetChanged, so
		// a new banner list replaces the old fragments.
		return POSITION_NONE;
	}
}
