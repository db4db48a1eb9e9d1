/*
 * Lists the user's customers and opens a web detail page for the tapped customer. loadData
 * requests page 1 from CustomerService with the stored user id and token. CustomerDataHandler
 * either passes the returned page to customerAdapter, or ends the refresh and shows a network
 * error after a logout check. The adapter is also given dataHandler. onViewCreated sets up the
 * title, a back button that finishes the activity, the empty view and the list's click and adapter
 * wiring.
 */
package com.torvilor.weimai.fragment;

import android.annotation.SuppressLint;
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
import com.torvilor.weimai.activity.SimpleWebViewActivity;
import com.torvilor.weimai.adapter.CustomerAdapter;
import com.torvilor.weimai.app.MessageHandler;
import com.torvilor.weimai.dto.PageDTO;
import com.torvilor.weimai.model.Customer;
import com.torvilor.weimai.service.CustomerService;
import com.torvilor.weimai.ui.BaseListFragment;
import com.torvilor.weimai.util.AppUtils;
import com.torvilor.weimai.util.UserPrefs;

@SuppressLint("InflateParams")
public class CustomerFragment extends BaseListFragment {
	private CustomerAdapter customerAdapter;
	private View emptyView;

	public class CustomerDataHandler extends MessageHandler {

		@Override
		public void onMessageReceived(Message msg) {
			// Ignores results that arrive while the fragment is hidden or before the list exists.
			if (isHidden() || listView == null)
				return;
			listView.onRefreshComplete();
			PageDTO page = (PageDTO) msg.obj;
			// Any non-null result list, even an empty one, is handed to the adapter as the new
			// page.
			if (null != page.getResult() && page.getResult().size() >= 0) {
				customerAdapter.setPage(page);
			}
		}

		@Override
		public void onMessageError(Message msg) {
			// interceptLogout is checked first. A false return stops all further handling,
			// including ending the refresh.
			if (!interceptLogout(getActivity(), msg))
				return;
			if (isHidden() || listView == null)
				return;

			listView.onRefreshComplete();
			// With no data loaded yet, the adapter is reset first; the error text is set in either
			// case.
			if (customerAdapter.getDataCount() == 0) {
				customerAdapter.reset(false);
			}
			customerAdapter.setErrorMessage(AppUtils.getContext().getResources().getText(R.string.network_error).toString());
		}

	}

	private CustomerDataHandler dataHandler = new CustomerDataHandler();

	@Override
	protected View createFrame(LayoutInflater inflater, ViewGroup parent) {
		View rootView = inflater.inflate(R.layout.fragment_customer, parent, false);
		return rootView;
	}

	@Override
	protected void loadData() {
		// Always requests page 1.
		CustomerService.getCustomers(dataHandler, UserPrefs.getUserId(), UserPrefs.getUserToken(), 1);
	}

	@Override
	public void onTabSelected(String title) {
		// Resets the adapter when the selected tab's title equals the string passed to initTitle
		// below.
		if ("客户管理".equals(title) && customerAdapter != null)
			customerAdapter.reset(true);
	}

	@Override
	public void onItemClick(AdapterView<?> av, View view, int position, long id) {
		// Looks up the customer by the row id cast to int, not by the position.
		Customer customer = (Customer) customerAdapter.getItem((int) id);
		// The detail address carries the user id, token, app version name, the customer's mobile
		// number, page 1 and a random number, so each opening builds a different request URL.
		StringBuilder sb = new StringBuilder("http://mall.shop.example/shop/wap/customize");
		sb.append("?id=").append(UserPrefs.getUserId());
		sb.append("&token=").append(UserPrefs.getUserToken()).append("&version=")
				.append(AppUtils.getVersionName(getActivity()));
		sb.append("&mobilenum=").append(customer.getMobilenum()).append("&pageno=1")
				.append("&rnd=" + AppUtils.nextRandomInt());
		Intent intent = new Intent(getActivity(), SimpleWebViewActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString(SimpleWebViewActivity.KEY_TITLE_IN_BUNDLE, getString(R.string.title_customer_detail));
		bundle.putString(SimpleWebViewActivity.KEY_URL_IN_BUNDLE, sb.toString());
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initTitle(view, "客户管理");
		TextView leftButton = (TextView) view.findViewById(R.id.title_left_button);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		// Inflated without a parent, which is why the class suppresses InflateParams.
		emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.view_empty, null, false);
		setEmptyView(emptyView);
		((ImageView) emptyView.findViewById(R.id.empty_img)).setImageResource(R.drawable.ic_customer_not_found);
		((TextView) emptyView.findViewById(R.id.empty_text)).setText("暂无客户");
		customerAdapter = new CustomerAdapter(getActivity(), dataHandler);
		listView.setOnItemClickListener(this);
		listView.setAdapter(customerAdapter);
	}
}
