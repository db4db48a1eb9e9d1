/*
 * Manages orders through four status tabs (paid, unpaid, shipped and closed) over one paged list.
 * Each tab's TextView carries its status string as a tag. selectTab recolours the tabs, stores the
 * tag in currentStatus, sets the adapter's numeric type and moves the selected_flag marker under
 * the tab. loadData maps currentStatus to the same number for OrderService and falls back to paid
 * (2) while it is empty. OrderHandler feeds pages to the adapter and, for type 2, updates the
 * badge and MainActivityV3.orderCounts. A tap opens either a native order page or a web order
 * view, chosen by the order's type.
 */
package com.torvilor.weimai.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvilor.weimai.R;
import com.torvilor.weimai.activity.ItemAgentWebActivity;
import com.torvilor.weimai.activity.MainActivityV3;
import com.torvilor.weimai.activity.OrderWebActivity;
import com.torvilor.weimai.adapter.OrderAdapter;
import com.torvilor.weimai.app.MessageHandler;
import com.torvilor.weimai.dto.OrderDTO;
import com.torvilor.weimai.dto.PageDTO;
import com.torvilor.weimai.service.OrderService;
import com.torvilor.weimai.ui.BaseListFragment;
import com.torvilor.weimai.util.AppUtils;
import com.torvilor.weimai.util.UserPrefs;
import com.torvilor.weimai.widget.badge.BadgeView;

@SuppressLint("InflateParams")
public class OrderFragment extends BaseListFragment {

	/**
	 * The four tabs are found in onViewCreated; selectTab dereferences every one of them.
	 */
	private TextView paidText;
	private TextView unpaidText;
	private TextView shippedText;
	private TextView closedText;
	private View selectedFlag;
	private BadgeView badge;

	/**
	 * Empty until selectTab first runs. TabClickListener compares against it with equals, so it
	 * must never be null.
	 */
	private String currentStatus = "";

	private OrderHandler handler = new OrderHandler();
	private OrderAdapter adapter;
	private View emptyView;

	/**
	 * Uses the adapter and the tab views, so it needs onViewCreated to have run. It also reads
	 * laid-out positions and widths, which are zero before layout.
	 */
	private void selectTab(TextView textView) {
		// 恢复未选中颜色
		paidText.setTextColor(getResources().getColor(R.color.text_color_order_category));
		// Every tab is returned to the unselected colour first, so only the chosen tab ends up
		// red.
		unpaidText.setTextColor(getResources().getColor(R.color.text_color_order_category));
		shippedText.setTextColor(getResources().getColor(R.color.text_color_order_category));
		closedText.setTextColor(getResources().getColor(R.color.text_color_order_category));

		// 选中TextView
		textView.setTextColor(getResources().getColor(R.color.weimai_red));
		// The tag is the status string given to each tab in onViewCreated.
		currentStatus = (String) textView.getTag();

		// Status maps to type as paid 2, unpaid 1, shipped 3, closed 0. loadByStatus repeats this
		// mapping, so both must change together.
		if ("paid".equals(currentStatus)) {
			adapter.setType(2);
		}
		if ("unpaid".equals(currentStatus)) {
			adapter.setType(1);
		}
		if ("shipped".equals(currentStatus)) {
			adapter.setType(3);
		}
		if ("closed".equals(currentStatus)) {
			adapter.setType(0);
		}

		// 移动选中标记
		int left = textView.getLeft() + (textView.getWidth() / 2) - (selectedFlag.getWidth() / 2);

		// Centres the flag under the tab: a tab at left 100 and 80 wide, with a 20-wide flag,
		// gives 100 + 40 - 10 = 130.
		RelativeLayout.LayoutParams selectedFlagParams = (RelativeLayout.LayoutParams) selectedFlag.getLayoutParams();

		// The flag's parameters are cast to RelativeLayout.LayoutParams; when they are null the
		// flag stays where it is.
		if (selectedFlagParams != null) {
			selectedFlagParams.leftMargin = left;
			selectedFlag.setLayoutParams(selectedFlagParams);
		}
	}

	/**
	 * Each status sets the adapter type and requests with the same number. A status outside the
	 * four sends no request.
	 */
	private void loadByStatus(String status) {
		if ("paid".equals(status)) {
			adapter.setType(2);
			OrderService.getOrders(handler, UserPrefs.getUserId(), UserPrefs.getUserToken(), 2, 1);
		}
		if ("unpaid".equals(status)) {
			adapter.setType(1);
			OrderService.getOrders(handler, UserPrefs.getUserId(), UserPrefs.getUserToken(), 1, 1);
		}
		if ("shipped".equals(status)) {
			adapter.setType(3);
			OrderService.getOrders(handler, UserPrefs.getUserId(), UserPrefs.getUserToken(), 3, 1);
		}
		if ("closed".equals(status)) {
			adapter.setType(0);
			OrderService.getOrders(handler, UserPrefs.getUserId(), UserPrefs.getUserToken(), 0, 1);
		}
	}

	@Override
	protected View createFrame(LayoutInflater inflater, ViewGroup container) {
		// Same placeholders as the market list, but this one also caches images on disk.
		imageOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_default_img).showImageForEmptyUri(R.drawable.ic_default_img)
				.showImageOnFail(R.drawable.ic_default_img).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();

		View view = inflater.inflate(R.layout.fragment_order, container, false);

		return view;
	}

	@Override
	protected void loadData() {
		// Before any tab has been chosen, this loads paid orders without setting the adapter type.
		if (TextUtils.isEmpty(currentStatus)) {
			OrderService.getOrders(handler, UserPrefs.getUserId(), UserPrefs.getUserToken(), 2, 1);
		} else {
			loadByStatus(currentStatus);
		}
	}

	@Override
	public void onTabSelected(String text) {
		// Only this one tab label is handled. Selecting it always switches back to the paid tab
		// and resets the adapter, whichever tab was chosen before.
		if ("收益".equals(text)) {
			if (adapter != null) {
				selectTab(paidText);
				adapter.setType(2);
				adapter.reset(true);
			}
		}
	}

	public class OrderHandler extends MessageHandler {

		@SuppressWarnings("unchecked")
		@Override
		public void onMessageReceived(Message msg) {
			if (isHidden() || listView == null) {
				return;
			}

			listView.onRefreshComplete();
			PageDTO<OrderDTO> orderPage = (PageDTO<OrderDTO>) msg.obj;
			if (orderPage.getResult().size() >= 0) {
				adapter.setPage(orderPage);
				// orderCounts is recorded only when currentStatus is exactly "paid"; while it is
				// still empty, the count is not stored.
				if ("paid".equals(currentStatus)) {
					MainActivityV3.orderCounts = orderPage.getTotalCount();
				}
			}

			// The badge follows the adapter's type, not currentStatus, and reads the total count
			// even when it is zero.
			if (adapter.getType() == 2) {
				if (orderPage.getTotalCount() == 0) {
					badge.hide();
				} else {
					// A total of 5 shows "5", 99 shows "99", and 150 shows "99+".
					if ((orderPage.getTotalCount() > 0) && (orderPage.getTotalCount() <= 99)) {
						badge.setText(String.valueOf(orderPage.getTotalCount()));
					}
					if (orderPage.getTotalCount() > 99) {
						badge.setText(String.valueOf("99+"));
					}
				}
			}
		}

		@Override
		public void onMessageError(Message msg) {
			// Same logout check as the market list: a false return stops all further handling.
			if (!interceptLogout(getActivity(), msg)) {
				return;
			}

			if (isHidden() || listView == null) {
				return;
			}
			listView.onRefreshComplete();
			// Only an empty adapter is reset, so orders already shown remain visible after a
			// failed page.
			if (adapter.getDataCount() == 0) {
				adapter.reset(false);
			}
			String error = AppUtils.getContext().getResources().getText(R.string.network_error).toString();
			adapter.setErrorMessage(error);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// The adapter is indexed by the id argument cast to int.
		OrderDTO order = (OrderDTO) adapter.getItem((int) id);

		// Type 1 opens OrderWebActivity with the id, status and ship flag. Type 2 builds a web
		// order view URL. Any other type does nothing.
		switch (order.getType()) {
		case 1:
			if (order != null) {
				Intent i = new Intent(getActivity(), OrderWebActivity.class);
				i.putExtra("orderId", order.getId());
				i.putExtra("orderStatus", order.getStatus());
				i.putExtra("ship", true);
				i.putExtra("source", "order");
				startActivity(i);
			}
			break;
		case 2:
			// The token parameter is the order's getBuid value, followed by the current user id
			// and the order id.
			String orderUrl = "http://mall.shop.example/wap/users/orderview/?token=" + order.getBuid() + "&c_userid="
					+ UserPrefs.getUserId() + "&id=" + order.getId() + "&from=app";
			Intent j = new Intent(getActivity(), ItemAgentWebActivity.class);
			j.putExtra("order_url", orderUrl);
			j.putExtra("source", "收益");
			j.putExtra("type", 2);
			startActivity(j);
			getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
			break;
		default:
			break;
		}
	}

	/**
	 * Shared by all four tabs. Tapping the tab that is already current does nothing; any other tab
	 * is selected and the adapter is reset with true.
	 */
	class TabClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			String tag = (String) v.getTag();
			if (currentStatus.equals(tag)) {
				return;
			}

			// 点击的TextView
			if (v instanceof TextView) {
				selectTab((TextView) v);
			}

			adapter.reset(true);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		initTitle(view, "订单管理");

		// 返回按钮
		TextView backBtn = (TextView) view.findViewById(R.id.title_left_button);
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
		ImageView emptImg = (ImageView) emptyView.findViewById(R.id.empty_img);
		emptImg.setImageResource(R.drawable.ic_order_not_found);
		TextView emptyText = (TextView) emptyView.findViewById(R.id.empty_text);
		emptyText.setText("暂无订单");

		adapter = new OrderAdapter(getActivity(), handler, imageLoader, imageOptions);
		listView.setOnItemClickListener(this);
		listView.setAdapter(adapter);

		TabClickListener tabClickListener = new TabClickListener();
		paidText = (TextView) view.findViewById(R.id.order_paid_text);
		paidText.setTag("paid");
		paidText.setOnClickListener(tabClickListener);

		// The badge starts hidden and only changes once a type-2 response arrives.
		badge = (BadgeView) view.findViewById(R.id.order_paid_badge);
		badge.setBackgroundResource(R.drawable.ic_num);
		badge.setTextSize(11);
		badge.setGravity(Gravity.CENTER);
		badge.setTextAppearance(getActivity(), android.R.attr.textAppearanceSmallInverse);
		badge.hide();

		unpaidText = (TextView) view.findViewById(R.id.order_unpaid);
		unpaidText.setTag("unpaid");
		unpaidText.setOnClickListener(tabClickListener);

		shippedText = (TextView) view.findViewById(R.id.order_shipped);
		shippedText.setTag("shipped");
		shippedText.setOnClickListener(tabClickListener);

		closedText = (TextView) view.findViewById(R.id.order_closed);
		closedText.setTag("closed");
		closedText.setOnClickListener(tabClickListener);

		selectedFlag = view.findViewById(R.id.selected_flag);
		// Positions are known only after layout, so the first selectTab waits for a pre-draw
		// callback.
		ViewTreeObserver observer = selectedFlag.getViewTreeObserver();
		if (observer != null) {
			observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				@Override
				public boolean onPreDraw() {
					selectTab(paidText);
					// Removed after the first call so the paid tab is not reselected on every
					// frame. The observer is fetched again instead of reusing the earlier one.
					selectedFlag.getViewTreeObserver().removeOnPreDrawListener(this);
					// Returning false cancels this draw pass, so the next pass draws the flag at
					// its new position.
					return false;
				}
			});
		}
	}
}
