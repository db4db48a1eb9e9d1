/*
 * Shows four income figures and sends taps on them to the matching income screens. Every onResume
 * sends two IncomeService requests with new handlers. IncomeHandler stores the IncomeDTO and
 * writes the total, frozen, withdrawn and withdrawable amounts, while FrozenIncomeHandler only
 * stores the FrozenIncomeDTO. onClick reads those stored results, so the frozen and withdrawable
 * taps do nothing until their response has arrived.
 */
package com.torvilor.weimai.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvilor.weimai.R;
import com.torvilor.weimai.activity.FrozenIncomeActivity;
import com.torvilor.weimai.activity.IncomeActivity;
import com.torvilor.weimai.activity.UserIncomeActivity;
import com.torvilor.weimai.app.MessageHandler;
import com.torvilor.weimai.dto.FrozenIncomeDTO;
import com.torvilor.weimai.dto.IncomeDTO;
import com.torvilor.weimai.service.IncomeService;
import com.torvilor.weimai.ui.BaseFragment;
import com.torvilor.weimai.util.UserPrefs;

public class HomeIncomeFragment extends BaseFragment implements
		View.OnClickListener {
	/**
	 * Null until the first income response arrives; onClick reads it.
	 */
	private IncomeDTO income;
	private FrozenIncomeDTO frozenIncome;
	class FrozenIncomeHandler extends MessageHandler {

		@Override
		public void onMessageReceived(Message msg) {
			// Only stored, never displayed; the frozen amount on screen comes from the IncomeDTO.
			frozenIncome = (FrozenIncomeDTO) msg.obj;
		}

		@Override
		public void onMessageError(Message msg) {

		}
	}

	private class IncomeHandler extends MessageHandler {

		@Override
		public void onMessageReceived(Message msg) {
			// Skips the update once the fragment is detached, since there would be no views to
			// write into.
			if(!isAdded())
				return;
			income = (IncomeDTO) msg.obj;
			// Each value is shown with two decimals. The withdrawn amount is derived as total
			// minus balance: a total of 120.50 and a balance of 80.00 show 40.50.
			View view = HomeIncomeFragment.this.getView();
			((TextView) view.findViewById(R.id.tv_home_income_total))
					.setText(String.format("%.2f", income.getTotal()));
			((TextView) view.findViewById(R.id.tv_home_income_frozen))
					.setText(String.format("%.2f", income.getFrozen()));
			((TextView) view.findViewById(R.id.tv_home_income_withdrawed))
					.setText(String.format("%.2f",income.getTotal()-income.getBalance()));
			((TextView) view.findViewById(R.id.tv_home_income_withdrawable))
					.setText(String.format("%.2f", income.getBalance()));
		}

		@Override
		public void onMessageError(Message msg) {
			// Only a possible logout is handled; other errors leave the figures unchanged.
			if (!interceptLogout(getActivity(), msg))
				return;
		}
	}

	
	@Override
	public void onTabSelected(String title) {
		
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
		// The total and withdrawn tiles open the same income screen.
		case R.id.home_income_total:
		case R.id.home_income_withdrawed:
			startActivity(new Intent(getActivity(), IncomeActivity.class));
			break;
		case R.id.home_income_frozen:
			// Passes the whole frozen-income object in the intent; the tap does nothing until that
			// object has loaded.
			if(frozenIncome != null){
				Intent intent = new Intent(getActivity(), FrozenIncomeActivity.class);
				intent.putExtra("frozen", frozenIncome);
				startActivity(intent);
			}
			break;
		case R.id.home_income_withdrawable:
			if(income != null){
				Intent intent = new Intent(getActivity(), UserIncomeActivity.class);
				// Only the balance is passed, under the key "balance".
				intent.putExtra("balance", income.getBalance());
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_home_income,
				container, false);
		// All four tiles share this fragment as their listener, and onClick tells them apart by
		// view id.
		contentView.findViewById(R.id.home_income_total).setOnClickListener(this);
		contentView.findViewById(R.id.home_income_frozen).setOnClickListener(this);
		contentView.findViewById(R.id.home_income_withdrawed).setOnClickListener(this);
		contentView.findViewById(R.id.home_income_withdrawable).setOnClickListener(this);
		return contentView;

	}

	@Override
	public void onResume() {
		super.onResume();
		// New handlers on each resume mean the figures are fetched again every time the fragment
		// comes back.
		IncomeHandler hanlder = new IncomeHandler();
		IncomeService.getIncome(hanlder, UserPrefs.getUserId(),
				UserPrefs.getUserToken());
		FrozenIncomeHandler frozenIncomeHandler = new FrozenIncomeHandler();
		IncomeService.getFrozenIncome(frozenIncomeHandler, UserPrefs.getUserId(), UserPrefs.getUserToken());

	}
}
