/*
 * Builds a market screen: a pull-to-refresh list whose header holds a banner, a discount area and
 * two choice areas, followed by product feeds shown two per row. initViews, called from
 * onCreateView, wires the list and header and then sends separate requests for the banner areas,
 * both choice lists, discounts and the first feed page. Each response fills its own header widget
 * or adds to the shared feeds list. Paging state lives in page: the feed handler advances it after
 * each successful load and pull-down resets it. The pull offset fades the banner while dragging,
 * and onDestroy stops the discount countdown.
 */
package com.torvilor.weimai.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.torvilor.weimai.R;
import com.torvilor.weimai.app.MessageHandler;
import com.torvilor.weimai.dto.MainAreaDTO;
import com.torvilor.weimai.dto.v4.ChoiceItems;
import com.torvilor.weimai.dto.v4.DiscountItems;
import com.torvilor.weimai.dto.v4.ListData;
import com.torvilor.weimai.dto.v4.MarkectProductFeed;
import com.torvilor.weimai.net.acc.ChoiceListAcc;
import com.torvilor.weimai.net.acc.DiscountListAcc;
import com.torvilor.weimai.net.acc.UMayLikeAcc;
import com.torvilor.weimai.net.http.WeimaiHttpResponseHandler;
import com.torvilor.weimai.net.requestparams.ChoiceListParams;
import com.torvilor.weimai.net.requestparams.FairyParams;
import com.torvilor.weimai.net.requestparams.UMayLikeParams;
import com.torvilor.weimai.net.result.CommonApiResult;
import com.torvilor.weimai.widget.ChoiceAreaView;
import com.torvilor.weimai.widget.DiscountAreaView;
import com.torvilor.weimai.widget.FloatCallback;
import com.torvilor.weimai.widget.MarketBannerView;
import com.torvilor.weimai.widget.NewChoiceAreaView;
import com.torvilor.weimai.widget.ProductYouxuanPairView;
import com.torvilor.weimai.widget.refresh.PullToRefreshBase;
import com.torvilor.weimai.widget.refresh.PullToRefreshBase.Mode;
import com.torvilor.weimai.widget.refresh.PullToRefreshBase.OnRefreshListener2;
import com.torvilor.weimai.widget.refresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class MarketFragment2 extends Fragment {

	private View rootView;
	protected PullToRefreshListView listView;
	private ListView feedList;
	/**
	 * Products in arrival order; adapter row r shows items 2r and 2r+1.
	 */
	private List<MarkectProductFeed> feeds = new ArrayList<>();
	private List<MainAreaDTO> mainAreas;
	private MarketBannerView bannerView;
	private DiscountAreaView discountArea;
	private ChoiceAreaView choiceArea;
	private NewChoiceAreaView newChoiceArea;
	private FeedAdapter adapter;
	/**
	 * Next feed page to request. The value 1 means the next successful load replaces the list
	 * instead of appending to it.
	 */
	private int page = 1;
	private View headerView;

	private ImageView backTopButton;

	private void initViews() {
		backTopButton = (ImageView)rootView.findViewById(R.id.back_top);
		listView = (PullToRefreshListView) rootView.findViewById(R.id.lst_feed);
		listView.setOutListener(offsetListener);
		// BOTH enables pull-down, which reloads from page 1, and pull-up, which loads the next
		// page.
		listView.setMode(Mode.BOTH);
		listView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Reset before loading so that the success handler clears the old feeds. The list
				// is cleared only when new data arrives, so a failed refresh keeps the old items
				// on screen.
				page = 1;
				loadLikes();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The page is not changed here. The previous successful load already advanced it,
				// so this requests the following page, and after a failed load the same page is
				// requested again.
				loadLikes();
			}
		});

		feedList = listView.getRefreshableView();
		listView.setOnScrollListener(scrollListener);
		feedList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			}
		});

		// The header and its child views are inflated only on the first initViews call. Later
		// calls reuse them, so the widget fields keep pointing at the same views.
		if (headerView == null) {
			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			headerView = inflater.inflate(R.layout.view_markect_header5, feedList, false);
			bannerView = (MarketBannerView) headerView.findViewById(R.id.markect_banner);
			discountArea = (DiscountAreaView) headerView.findViewById(R.id.markect_discountarear);
			choiceArea = (ChoiceAreaView) headerView.findViewById(R.id.markect_choice);
			newChoiceArea = (NewChoiceAreaView) headerView.findViewById(R.id.markect_newchoice);
		}

		// Added before setAdapter, the order that older ListView versions require for header
		// views.
		feedList.addHeaderView(headerView);

		adapter = new FeedAdapter();
		feedList.setAdapter(adapter);

		// These requests are independent, and their responses may arrive in any order. Each one
		// touches only its own widget, except the feed handler, which also uses the adapter
		// created just above.
		loadMainAreas();
		loadChoiceList(1);
		loadChoiceList(2);
		loadDiscounts();
		loadLikes();
		
		backTopButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Jumps without animation to the top of the list.
				listView.getRefreshableView().setSelection(0);
			}
		});
	}

	public void loadMainAreas() {
		// The result comes back as a Message to MainAreaHandler, not through an HTTP response
		// handler.
		com.torvilor.weimai.service.MarketService.fetchMainAreas(new MainAreaHandler());
	}

	public void loadChoiceList(final int type) {
		// type 1 fills the choice area, any other type the new choice area
		final ChoiceListParams params = new ChoiceListParams();
		params.setType(type);
		final WeimaiHttpResponseHandler handler = new WeimaiHttpResponseHandler<CommonApiResult<List<ChoiceItems>>>() {

			@Override
			public void onSuccess(CommonApiResult<List<ChoiceItems>> datas) {
				handleSuccess(datas);
			}

			@Override
			public void onFailure(int statusCode, CommonApiResult<List<ChoiceItems>> errorResult) {
				handleFailure(statusCode, errorResult);

			}

			protected void handleSuccess(CommonApiResult<List<ChoiceItems>> datas) {
				// A null result or null data leaves the area unchanged.
				if (datas != null && datas.getData() != null) {
					if (type == 1) {
						choiceArea.setItems(datas.getData());
					} else {
						newChoiceArea.setChoiceItems(datas.getData());
					}
				}
			};

			protected void handleFailure(int statusCode, CommonApiResult<List<ChoiceItems>> errorResult) {

			};
		};
		ChoiceListAcc acc = new ChoiceListAcc(params, handler);
		acc.access();
	}

	public void loadDiscounts() {
		FairyParams params = new FairyParams();
		WeimaiHttpResponseHandler handler = new WeimaiHttpResponseHandler<CommonApiResult<ListData<DiscountItems>>>() {

			@Override
			public void onSuccess(CommonApiResult<ListData<DiscountItems>> datas) {
				handleSuccess(datas);
			}

			@Override
			public void onFailure(int statusCode, CommonApiResult<ListData<DiscountItems>> errorResult) {
				handleFailure(statusCode, errorResult);

			}

			protected void handleSuccess(CommonApiResult<ListData<DiscountItems>> datas) {
				// All three levels must be present. Otherwise the discount area, its countdown
				// included, is left as it was.
				if (datas != null && datas.getData() != null && datas.getData().getList() != null) {
					// The countdown gets both the current time and the end time from the same
					// response.
					discountArea.startCountdown(datas.getData().getCurrent_time(), datas.getData().getEnd_time());
					discountArea.setItems(datas.getData().getList());
					discountArea.setUrl(datas.getData().getUrl());
				}
			};

			protected void handleFailure(int statusCode, CommonApiResult<ListData<DiscountItems>> errorResult) {

			};
		};
		DiscountListAcc acc = new DiscountListAcc(params, handler);
		acc.access();
	}

	public void loadLikes() {
		final UMayLikeParams likeParams = new UMayLikeParams();
		likeParams.setPage(page);
		WeimaiHttpResponseHandler handler = new WeimaiHttpResponseHandler<CommonApiResult<List<MarkectProductFeed>>>() {

			@Override
			public void onSuccess(CommonApiResult<List<MarkectProductFeed>> datas) {
				handleSuccess(datas);
			}

			@Override
			public void onFinish() {
				// Stops the pull indicator and sets the banner's drag fade back to 0 once the
				// request ends.
				listView.onRefreshComplete();
				if (bannerView != null) {
					bannerView.applyDragAlpha(0f);
				}

			}

			@Override
			public void onFailure(int statusCode, CommonApiResult<List<MarkectProductFeed>> errorResult) {
				handleFailure(statusCode, errorResult);

			}

			protected void handleSuccess(CommonApiResult<List<MarkectProductFeed>> datas) {
				if (datas.getData() != null) {
					// Example: pull-down sets page to 1, and a success clears and refills feeds,
					// leaving page at 2. A pull-up then requests page 2 and appends, leaving page
					// at 3.
					if (page == 1) {
						feeds.clear();
					}
					feeds.addAll(datas.getData());
					adapter.notifyDataSetChanged();
					page++;
				}
			};

			protected void handleFailure(int statusCode, CommonApiResult<List<MarkectProductFeed>> errorResult) {
				// The response can arrive after the fragment is detached, when getActivity() is
				// null, and the error is then dropped.
				if (getActivity() == null) {
					return;
				}
				handleCommonFailure(getActivity().getApplicationContext(), statusCode, errorResult);
			};
		};

		UMayLikeAcc acc = new UMayLikeAcc(likeParams, handler);
		acc.access();
	}

	private OnScrollListener scrollListener = new OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				break;
			case OnScrollListener.SCROLL_STATE_FLING:
				break;
			case OnScrollListener.SCROLL_STATE_IDLE:
				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// The button is hidden while the list's first row is in view and shown once the list
			// has scrolled past it.
			if (firstVisibleItem <= 0) {
				backTopButton.setVisibility(View.GONE);
			}else {
				backTopButton.setVisibility(View.VISIBLE);
			}
		}
	};

	private class FeedAdapter extends BaseAdapter {

		@Override
		public int getViewTypeCount() {

			// Two types keep recycling apart: type 1 is the empty view and type 0 the product pair
			// row, so getView never gets one as convertView for the other.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return feeds.isEmpty() ? 1 : 0;
		}

		/**
		 * Example: 5 feeds give (5+1)/2 = 3 rows, and only the left slot of the last row is
		 * filled.
		 */
		@Override
		public int getCount() {
			// two products per row; a single row for the empty view
			return feeds.isEmpty() ? 1 : (feeds.size() + 1) / 2;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (feeds.isEmpty()) {
				if (convertView == null) {
					convertView = LayoutInflater.from(getActivity()).inflate(R.layout.view_common_empty, parent, false);
				}
				return convertView;
			} else {
				ProductYouxuanPairView pairView = (ProductYouxuanPairView) convertView;
				if (pairView == null) {
					pairView = new ProductYouxuanPairView(getActivity());
					convertView = pairView;
				}
				// A slot stays null when its index passes the end. For position 2 with 5 feeds,
				// data[0] is feeds[4] and data[1] stays null.
				MarkectProductFeed[] data = new MarkectProductFeed[2];
				if (position * 2 < feeds.size()) {
					data[0] = feeds.get(position * 2);
				}
				if (position * 2 + 1 < feeds.size()) {
					data[1] = feeds.get(position * 2 + 1);
				}
				pairView.setFeeds(data);
				return convertView;
			}

		}
	}

	private class MainAreaHandler extends MessageHandler {

		@Override
		public void onMessageReceived(Message msg) {
			// instanceof alone already rejects null. The cast is unchecked, so the element types
			// are not verified here.
			if (msg.obj != null && msg.obj instanceof List<?>) {
				mainAreas = (List<MainAreaDTO>) msg.obj;
				bannerView.setData(mainAreas);
			}

		}

		@Override
		public void onMessageError(Message msg) {

		}

	}

	/**
	 * Receives the pull offset from the list and passes it to the banner as a fade. The onFinish
	 * handler in loadLikes sets it back to 0.
	 */
	private FloatCallback offsetListener = new FloatCallback() {

		@Override
		public void onProgress(float offset) {
			System.out.println("ggggggg   offset" + offset);
			if (bannerView != null) {
				bannerView.applyDragAlpha(offset);
			}

		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_market5, container, false);
		initViews();
		return rootView;
	}

	@Override
	public void onDestroy() {
		// Stops the countdown that a discount response may have started, before the fragment is
		// torn down.
		discountArea.stopCountdown();
		super.onDestroy();
	}

}
