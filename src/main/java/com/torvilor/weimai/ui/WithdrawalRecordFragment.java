/*
 * Lists the user's withdrawal records in a pull-to-refresh list backed by WithdrawRecordAdapter.
 * loadData requests the current page through IncomeService. RecordCallback applies results only
 * while the fragment is visible and its view exists, then advances the page counter. Errors keep
 * any loaded rows and put a network error message into the adapter.
 */
package com.torvilor.weimai.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.torvilor.weimai.R;
import com.torvilor.weimai.adapter.WithdrawRecordAdapter;
import com.torvilor.weimai.app.MessageHandler;
import com.torvilor.weimai.dto.PageDTO;
import com.torvilor.weimai.service.IncomeService;
import com.torvilor.weimai.util.AppUtils;
import com.torvilor.weimai.util.UserPrefs;

public class WithdrawalRecordFragment extends BaseListFragment {

	private WithdrawRecordAdapter adapter;
	/**
	 * This is the next page to request. It starts at 1 and grows by one after each applied
	 * response, so after the first load it is 2 and the next pull asks for page 2.
	 */
	private int page = 1;
	private RecordCallback loadCallback = new RecordCallback();
	private View emptyView;

	@Override
	protected void loadData() {
		IncomeService.getRecord(loadCallback, UserPrefs.getUserId(), UserPrefs.getUserToken(), page);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The adapter receives the same callback instance that the fragment uses for loadData.
		adapter = new WithdrawRecordAdapter(getActivity(), loadCallback);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void onSearchTextChanged(String newText) {
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_default_img)
				.showImageForEmptyUri(R.drawable.ic_default_img).showImageOnFail(R.drawable.ic_default_img).cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).considerExifParams(true).build();
		emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.view_empty, null, false);
		setEmptyView(emptyView);
	    ((ImageView)emptyView.findViewById(R.id.empty_img)).setImageResource(R.drawable.ic_item_not_found);
	    ((TextView)emptyView.findViewById(R.id.empty_text)).setText("暂无记录");
		listView.setOnItemClickListener(this);
		listView.setAdapter(adapter);
	}

	public class RecordCallback extends MessageHandler {
		@Override
		public void onMessageReceived(Message msg) {
			// Responses that arrive while the fragment is hidden or its view is destroyed are
			// dropped entirely, and page stays unchanged.
			if (!isHidden() && listView != null) {
				listView.onRefreshComplete();
				PageDTO dto = (PageDTO) msg.obj;
				if (dto.getResult().size() >= 0) {
					adapter.setPage(dto);
				}
				page++;
			}
		}

		@Override
		public void onMessageError(Message msg) {
			if (!isHidden() && listView != null) {
				listView.onRefreshComplete();
				// reset(false) runs only when no rows are loaded. Otherwise the loaded rows are
				// kept and only the error message is added.
				if (adapter.getDataCount() == 0) {
					adapter.reset(false);
				}
				adapter.setErrorMessage(AppUtils.getContext().getResources()
						.getText(R.string.network_error).toString());
			}
		}
	}
}
