/*
 * Shows a paged list of wholesale items for the current user and opens a tapped item in a web
 * page. The base list fragment builds the layout through createFrame and asks for data through
 * loadData. ItemService posts its result to MarketHandler, which stops the pull-to-refresh and
 * hands the page to the adapter, or shows a network error message. The adapter is built in
 * onViewCreated with the same handler, so every page response comes back through these callbacks.
 */
package com.torvilor.weimai.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvilor.weimai.R;
import com.torvilor.weimai.activity.ItemAgentWebActivity;
import com.torvilor.weimai.activity.ItemApplyActivity;
import com.torvilor.weimai.adapter.MarketItemAdapter;
import com.torvilor.weimai.app.MessageHandler;
import com.torvilor.weimai.dto.MarketItemDTO;
import com.torvilor.weimai.dto.PageDTO;
import com.torvilor.weimai.service.ItemService;
import com.torvilor.weimai.ui.BaseListFragment;
import com.torvilor.weimai.util.AppUtils;
import com.torvilor.weimai.util.UserPrefs;

public class MarketFragment extends BaseListFragment {

	/**
	 * Shared by loadData and the adapter, so the first page and any later page reach the same
	 * handler.
	 */
	private MarketHandler handler = new MarketHandler();
	private MarketItemAdapter adapter;
	private View emptyView;

	@Override
	protected View createFrame(LayoutInflater inflater, ViewGroup container) {
		// Shows the default image while loading, for an empty URI and on failure, and caches in
		// memory only. It is stored in the inherited imageOptions field so onViewCreated can pass
		// it to the adapter.
		imageOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_default_img).showImageForEmptyUri(R.drawable.ic_default_img)
				.showImageOnFail(R.drawable.ic_default_img).cacheInMemory(true).cacheOnDisk(false).considerExifParams(true).build();
		View view = inflater.inflate(R.layout.fragment_market, container, false);
		return view;
	}

	@Override
	protected void loadData() {
		// Requests with the stored user id and a fixed final argument of 1.
		ItemService.getWholesaleItems(handler, UserPrefs.getUserId(), 1);
	}

	@Override
	public void onTabSelected(String text) {
		// Only the tab whose text equals the title set in onViewCreated is handled. adapter stays
		// null until onViewCreated runs, so a selection that comes earlier is ignored.
		if ("市场".equals(text)) {
			if (adapter != null) {
				adapter.reset(true);
			}
		}
	}

	public class MarketHandler extends MessageHandler {

		@SuppressWarnings("unchecked")
		@Override
		public void onMessageReceived(Message msg) {
			// A response can arrive while the fragment is hidden or before the list exists; it is
			// then dropped and no view is touched.
			if (isHidden() || listView == null) {
				return;
			}

			listView.onRefreshComplete();
			// msg.obj must be a PageDTO of MarketItemDTO; any other object fails this cast.
			PageDTO<MarketItemDTO> marketItemPage = (PageDTO<MarketItemDTO>) msg.obj;
			if (marketItemPage.getResult().size() >= 0) {
				adapter.setPage(marketItemPage);
			}
		}

		@Override
		public void onMessageError(Message msg) {
			// A false return from interceptLogout ends handling here. Only a true return goes on
			// to show the error in the list.
			if (!interceptLogout(getActivity(), msg)) {
				return;
			}
			if (isHidden() || listView == null) {
				return;
			}

			listView.onRefreshComplete();
			// Only an empty adapter is reset with false, so items that are already loaded stay on
			// screen when a later page fails.
			if (adapter.getDataCount() == 0) {
				adapter.reset(false);
			}
			String error = AppUtils.getContext().getResources().getText(R.string.network_error).toString();
			adapter.setErrorMessage(error);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// The adapter is indexed by the id argument cast to int, not by position.
		MarketItemDTO marketItemDTO = (MarketItemDTO) adapter.getItem((int) id);
		Intent i = new Intent(getActivity(), ItemAgentWebActivity.class);
		// Appends "/cuid/" and the user id to the item URL; a URL u for user 42 becomes u/cuid/42.
		i.putExtra("product_url", marketItemDTO.getUrl() + "/cuid/" + UserPrefs.getUserId());
		i.putExtra("source", "市场");
		i.putExtra("type", 1);
		startActivity(i);
		// Called right after startActivity, where it sets the enter and exit animations for the
		// transition.
		getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		initTitle(view, "市场");

		// 返回按钮
		View backBtn = view.findViewById(R.id.title_left_button);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});

		// Inflated with no parent, so layout parameters on the empty layout's root are not
		// applied.
		emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.view_empty, null, false);
		setEmptyView(emptyView);
		ImageView emptyImg = (ImageView) emptyView.findViewById(R.id.empty_img);
		emptyImg.setImageResource(R.drawable.ic_item_not_found);
		TextView emptyText = (TextView) emptyView.findViewById(R.id.empty_text);
		emptyText.setText("暂无商品");

		adapter = new MarketItemAdapter(getActivity(), handler, imageLoader, imageOptions);
		listView.setOnItemClickListener(this);
		// The list routes taps to onItemClick and takes its rows from the adapter built above.
		listView.setAdapter(adapter);

		// 跳转到商品申请页面
		view.findViewById(R.id.item_agent).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), ItemApplyActivity.class));
			}
		});
	}
}
