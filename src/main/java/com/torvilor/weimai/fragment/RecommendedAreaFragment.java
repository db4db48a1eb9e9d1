/*
 * Builds a recommended-products list from the loadRecommended API and lets the user ask for
 * another batch. onViewCreated hides the title and the change control, then sends the first
 * request. The callback sets the title, shows both views, clears the container and adds one
 * inflated row per item, with a divider between rows. The change control sends the same request
 * with the same callback, so each reply replaces the previous rows.
 */
package com.torvilor.weimai.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.torvilor.weimai.R;
import com.torvilor.weimai.api.ApiClient;
import com.torvilor.weimai.app.MessageHandler;
import com.torvilor.weimai.dto.RecommendedDTO;
import com.torvilor.weimai.dto.RecommendedItemDTO;
import com.torvilor.weimai.ui.BaseFragment;
import com.torvilor.weimai.util.DensityUtil;
import com.torvilor.weimai.widget.image.loader.ImageDisplayer;

/**
 * The lint warning relates to createItemView, which inflates without a parent.
 */
@SuppressLint("InflateParams")
public class RecommendedAreaFragment extends BaseFragment {

	TextView containerTitle;
	View changeLayout;
	LinearLayout containerContent;

	RecommendedAreaCallback eventListener = new RecommendedAreaCallback(this);

	private ImageDisplayer imageLoader = ImageDisplayer.getInstance();

	private View createDivider(int orientation) {
		View view = new View(getActivity());
		LayoutParams params = null;
		if (orientation == 0) {
			params = new LayoutParams(DensityUtil.dip2px(getActivity(), 1),
					LayoutParams.MATCH_PARENT);
		} else {
			params = new LayoutParams(LayoutParams.MATCH_PARENT,
					DensityUtil.dip2px(getActivity(), 1));
		}
		view.setLayoutParams(params);
		view.setBackgroundColor(getResources().getColor(R.color.divider_line));
		return view;
	}

	final View createItemView(String title, String url, String sales, String desc) {
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		// With no parent, the XML root's layout params are not applied, so LinearLayout params
		// with margins are set here instead.
		View itemLayout = inflater.inflate(R.layout.view_recommend_item, null);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		params.setMargins(DensityUtil.dip2px(getActivity(), 22), DensityUtil.dip2px(getActivity(), 10),
				DensityUtil.dip2px(getActivity(), 20), DensityUtil.dip2px(getActivity(), 8));
		itemLayout.setLayoutParams(params);
		// This is set after setLayoutParams, but on the same params object the view holds, so the
		// weight of 1 still applies at layout.
		params.weight = 1;

		TextView itemTitle = (TextView) itemLayout
				.findViewById(R.id.item_title);
		ImageView image = (ImageView) itemLayout.findViewById(R.id.item_img);
		TextView itemSales = (TextView) itemLayout.findViewById(R.id.item_sales);

		// The sales value is concatenated with a fixed suffix, so a null sales value would show as
		// the text "null" followed by it.
		itemSales.setText(sales + "人在卖");
		imageLoader.display(url, image);
		itemTitle.setText(title);
		return itemLayout;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(R.layout.fragment_recommended_area, container,
				false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		containerTitle = (TextView) view.findViewById(R.id.container_title);
		containerTitle.setText("以下商品会给您带来更多收益");
		// The title starts hidden with fixed text, which the callback overwrites with the reply's
		// title before showing it.
		containerTitle.setVisibility(View.GONE);

		changeLayout = view.findViewById(R.id.recommend_change_layout);
		changeLayout.setVisibility(View.GONE);

		containerContent = (LinearLayout) view
				.findViewById(R.id.container_content);
		changeLayout.setOnClickListener(new RecommendChangeListener(this));

		ApiClient.loadRecommended(eventListener);
	}

	@Override
	public void reload(String dataName) {
	}

	static class RecommendedAreaCallback extends MessageHandler {
		private final RecommendedAreaFragment fragment;

		RecommendedAreaCallback(RecommendedAreaFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onMessageReceived(Message msg) {
			RecommendedDTO data = (RecommendedDTO) msg.obj;
			// A missing activity, reply or item list leaves the view as it was, so an empty change
			// reply keeps the old rows.
			if (fragment.getActivity() == null || data == null || data.getItems() == null) {
				return;
			}
			fragment.containerTitle.setText(data.getTitle());
			fragment.containerTitle.setVisibility(View.VISIBLE);
			fragment.changeLayout.setVisibility(View.VISIBLE);
			fragment.containerContent.removeAllViews();
			for (int i = 0; i < data.getItems().size(); i++) {
				RecommendedItemDTO item = data.getItems().get(i);
				// Dividers go only before rows after the first: three items give row, divider,
				// row, divider, row, which is five children.
				if (i > 0) {
					fragment.containerContent.addView(fragment.createDivider(1));
				}
				fragment.containerContent.addView(fragment.createItemView(item.getTitle(), item.getImg(),
						item.getSales(), data.getContent()));
			}
		}

		@Override
		public void onMessageError(Message msg) {
			interceptLogout(fragment.getActivity(), msg);
		}
	}

	static class RecommendChangeListener implements View.OnClickListener {
		private final RecommendedAreaFragment fragment;

		RecommendChangeListener(RecommendedAreaFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			// 换一批
			ApiClient.loadRecommended(fragment.eventListener);
		}
	}
}
