/*
 * Base for list screens: it inflates a frame holding a pull-to-refresh list, styles the inner
 * ListView, and turns each pull into a call to the subclass's loadData. listView exists only
 * between onCreateView and onDestroyView, so asynchronous callbacks in subclasses check it for
 * null. Image loading pauses while the list scrolls or flings, through the scroll listener
 * attached on every resume.
 */
package com.torvilor.weimai.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.torvilor.weimai.R;
import com.torvilor.weimai.widget.refresh.PullToRefreshBase;
import com.torvilor.weimai.widget.refresh.PullToRefreshListView;

public abstract class BaseListFragment extends BaseFragment implements
		AdapterView.OnItemClickListener {

	protected com.torvilor.weimai.widget.refresh.PullToRefreshListView listView;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected DisplayImageOptions imageOptions;
	protected PauseOnScrollListener scrollListener = new PauseOnScrollListener(imageLoader, true,
			true);

	private void registerScrollListener() {
		listView.setOnScrollListener(scrollListener);
	}

	/**
	 * An override may supply another layout, but it must still contain a PullToRefreshListView
	 * with id list_view, which onCreateView looks up and casts.
	 */
	protected View createFrame(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.list_frame, container, false);
	}

	/**
	 * 下拉刷新时重新加载数据
	 */
	protected abstract void loadData();

	/**
	 * A null view is ignored, leaving any earlier empty view in place.
	 */
	protected void setEmptyView(View v) {
		if (v != null) {
			listView.setEmptyView(v);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle b) {
		View view = createFrame(inflater, container);
		listView = (PullToRefreshListView) view.findViewById(R.id.list_view);
		ListView actualListView = listView.getRefreshableView();
		actualListView.setDivider(null);
		actualListView.setFastScrollEnabled(true);
		// A fully transparent cache color hint lets the background show through while the list
		// scrolls.
		actualListView.setCacheColorHint(Color.argb(0x00, 0x00, 0x00, 0x00));
		listView.setOnItemClickListener(this);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Stamps the refresh header with the current date and time in abbreviated form
				// before reloading. Ending the refresh is left to the subclass, which calls
				// onRefreshComplete when its data or error arrives.
				String label = DateUtils.formatDateTime(getActivity(),
						System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				listView
						.getLoadingLayoutProxy()
						.setLastUpdatedLabel("最后更新：" + label);
				loadData();
			}
		});
		return view;
	}

	@Override
	public void onDestroyView() {
		// Clearing the reference lets late network callbacks see that the view is gone rather than
		// touch a destroyed list.
		this.listView = null;
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
		registerScrollListener();	
	}

}
