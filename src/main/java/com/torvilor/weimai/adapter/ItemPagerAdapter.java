/*
 * Splits agent items into pages of three and gives each page to an AgentListFragment in a view
 * pager. setPage replaces the items and appends one empty ItemAgent at the end. Because
 * getItemPosition returns POSITION_NONE, every change rebuilds all pages.
 */
package com.torvilor.weimai.adapter;

import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.torvilor.weimai.dto.PageDTO;
import com.torvilor.weimai.fragment.AgentListFragment;
import com.torvilor.weimai.model.ItemAgent;

import java.util.ArrayList;
import java.util.List;

public class ItemPagerAdapter extends FragmentStatePagerAdapter {
	private static final int ITEMS_PER_PAGE = 3;
	private List<ItemAgent> items = new ArrayList<ItemAgent>();

	public ItemPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int item) {
		Fragment fragment = null;

		if (items.size() == 0) {
			fragment = AgentListFragment.newInstance(null);
		} else {
			// Page "item" covers indexes item*3 up to (item+1)*3, cut at the list size; with 7
			// items, page 2 gets start 6 and end 7, so it holds one item.
			int start = item * ITEMS_PER_PAGE > items.size() ? (items.size() - 1) : (item * ITEMS_PER_PAGE);
			int end = (item + 1) * ITEMS_PER_PAGE > items.size() ? items.size() : (item + 1) * ITEMS_PER_PAGE;
			fragment = AgentListFragment.newInstance(items.subList(start, end));
		}

		return fragment;
	}

	public void setPage(final PageDTO<ItemAgent> page) {
		this.items.clear();
		this.items.addAll(page.getResult());
		this.items.add(new ItemAgent());

		this.notifyDataSetChanged();
	}

	public void removeItem(ItemAgent item) {
		if (this.items.remove(item)) {
			this.notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		// This is ceiling division: 7 items give 7/3 = 2 pages, plus 1 for the remainder, so 3
		// pages.
		int pages = this.items.size() / ITEMS_PER_PAGE;
		if (this.items.size() % ITEMS_PER_PAGE > 0) {
			pages++;
		}
		return pages;
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
