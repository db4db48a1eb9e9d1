/*
 * Runs the search entry screen: it loads saved queries from SearchHistory, shows them in a list
 * that narrows as the user types, and starts a search from the keyboard's send action, the Enter
 * key or a tapped history entry. The intent extras "from", "simple" and "sellbuyer" decide which
 * controls show and where the query goes. search() either hands the keyword back to the caller as
 * a result or starts one of several result screens. It then puts the query at the front of the
 * saved history and closes this screen. displayList is what the adapter draws, and historyItems
 * holds every saved entry.
 */
package com.torvilor.weimai.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.torvilor.weimai.R;
import com.torvilor.weimai.util.DensityUtil;
import com.torvilor.weimai.util.SearchHistory;
import com.torvilor.weimai.widget.DrawableCenterTextView;
import com.torvilor.weimai.widget.swipe.app.SwipeBackActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

@SuppressLint("InflateParams")
public class SearchActivity extends SwipeBackActivity implements OnClickListener {

	/**
	 * Set to 0 or 1 by the two popup options; search() replaces it with sellBuyer when simpleMode
	 * is 3 or 4.
	 */
	private int searchType = 0;
	private EditText searchEdit;
	private TextView cancelView;
	private LinearLayout defaultContent;

	private List<String> displayList = new ArrayList<String>();
	private List<String> historyItems = new ArrayList<String>();
	/**
	 * Reused on each text change; after the first edit, displayList refers to this same list
	 * object.
	 */
	private List<String> filteredList;
	private ListView historyList;

	private SearchHistoryAdapter historyAdapter;
	private TextView selectView;
	private PopupWindow filterPopup;
	private DrawableCenterTextView productOption;
	private DrawableCenterTextView shopOption;
	private TextView hintView;
	private String historyText;
	private int fromType = 0;
	private int simpleMode = 0;
	private int sellBuyer = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_marcket_search);
		
		fromType = this.getIntent().getIntExtra("from", 0);
		simpleMode = this.getIntent().getIntExtra("simple", 0);
		sellBuyer = this.getIntent().getIntExtra("sellbuyer", 1);
		
		defaultContent = (LinearLayout) findViewById(R.id.search_default_content);

		searchEdit = (EditText) findViewById(R.id.search_content);
		cancelView = (TextView) findViewById(R.id.search_cancel);
		selectView = (TextView) findViewById(R.id.search_select);
		historyList = (ListView) findViewById(R.id.search_lstv);
		hintView = (TextView) findViewById(R.id.search_hint);
		
		// Both fromType 1 and any positive simpleMode hide the selector, so only the plain search
		// screens let the user choose between the two search kinds.
		if (fromType == 1)
		{
			selectView.setVisibility(View.GONE);
		}
		if (simpleMode > 0)
		{
			selectView.setVisibility(View.GONE);
			searchEdit.setHint("请输入关键字");
		}
		
		historyList.setDivider(null);

		historyAdapter = new SearchHistoryAdapter();
		historyList.setAdapter(historyAdapter);
		historyList.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {

				// Only positions inside displayList are searched, so a tap at or past its end,
				// such as on the footer row, does nothing here.
				if (pos < displayList.size()) {
					String text = displayList.get(pos);

					searchEdit.setText(text);
					defaultContent.setVisibility(View.GONE);
					searchEdit.setVisibility(View.VISIBLE);

					search();
				}
			}
		});
		// The edit stays hidden until the placeholder area is tapped; onClick swaps the two.
		searchEdit.setVisibility(View.GONE);

		defaultContent.setOnClickListener(this);
		selectView.setOnClickListener(this);
		cancelView.setOnClickListener(this);
		findViewById(R.id.search_default_content_fr).setOnClickListener(this);
		
		

		searchEdit.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEND
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					// the soft keyboard's send action comes without a key event
					if (event == null) {
						search();
					} else {
						// A hardware Enter press sends both a down and an up event; searching only
						// on ACTION_UP runs one search per press, while both events are still
						// reported as handled.
						switch (event.getAction()) {
						case KeyEvent.ACTION_UP:
							search();
							break;
						default:
							break;
						}
					}
					handled = true;
				}
				return handled;
			}
		});

		

		filteredList = new ArrayList<String>();
		searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable arg0) {

				String searchText = searchEdit.getText().toString();

				filteredList.clear();

				// Only entries containing the typed text are kept, and empty text keeps none. For
				// example, with history "shoes", "shirt", "bag" and input "sh", two rows remain,
				// while clearing the box leaves the list empty rather than showing the full
				// history.
				for (String tmp : historyItems) {
					if (StringUtils.isNotEmpty(searchText)) {
						if (tmp.contains(searchText)) {
							filteredList.add(tmp);
						}
					}
				}
				// From here on the adapter reads filteredList, so later clear() and addAll() calls
				// on displayList change filteredList as well.
				displayList = filteredList;

				if (displayList != null) {
					historyAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}

		});

		// popup for choosing between product and shop search
		View viewF = LayoutInflater.from(this).inflate(R.layout.view_filter_search, null);
		// Width is 130 dp converted to pixels; passing true makes the popup focusable.
		filterPopup = new PopupWindow(viewF, DensityUtil.dipToPx(this, 130), ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// An empty bitmap drawable still gives the popup a non-null background, which PopupWindow
		// needs before a touch outside it can dismiss it.
		filterPopup.setBackgroundDrawable(new BitmapDrawable(this.getResources(), (Bitmap) null));
		productOption = (DrawableCenterTextView) viewF.findViewById(R.id.sel_product);
		productOption.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				searchType = 0;	
				selectView.setText("商品");
				hintView.setText(getString(R.string.searchh_product));
				searchEdit.setHint(getString(R.string.searchh_product));
				filterPopup.dismiss();
			}
		});

		shopOption = (DrawableCenterTextView) viewF.findViewById(R.id.sel_shop);
		shopOption.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				searchType = 1;
				selectView.setText("店铺");
				hintView.setText(getString(R.string.searchh_shop));
				searchEdit.setHint(getString(R.string.searchh_shop));
				filterPopup.dismiss();
			}
		});

		// saved search history, entries separated by "/;;/"
		this.historyText = SearchHistory.getHistory();
		
		if (historyText != null && historyText.length() != 0)
		{
			// Splits the stored string into entries, newest first; for example "b/;;/a" becomes
			// ["b", "a"].
			String[] historys = historyText.split("/;;/");
			
			if (historys != null && historys.length != 0)
			{
				displayList.clear();
				historyItems.clear();
				
				displayList.addAll(Arrays.asList(historys));
				historyItems.addAll(displayList);
				final View footer = LayoutInflater.from(this).inflate(R.layout.view_tv_footer, null);
				// The clear-history footer empties both lists, stores an empty history and removes
				// itself, so it appears only while saved entries exist.
				footer.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View v) {
						displayList.clear();
						historyItems.clear();
						historyAdapter.notifyDataSetChanged();
						
						SearchHistory.saveHistory("");
						historyList.removeFooterView(footer);
					}});
				historyList.addFooterView(footer);
			}
		}
	}

	/**
	 * Caches the row's TextView in the row's tag so reused rows skip findViewById.
	 */
	public class HistoryViewHolder {
		public TextView text;
	}

	private class SearchHistoryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return displayList.size();
		}

		@Override
		public Object getItem(int pos) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			String text = displayList.get(pos);
			HistoryViewHolder holder = null;

			if (convertView == null) {
				holder = new HistoryViewHolder();

				convertView = LayoutInflater.from(SearchActivity.this).inflate(R.layout.view_tv_item, null);
				holder.text = (TextView) convertView.findViewById(R.id.his_text);

				convertView.setTag(holder);
			} else {
				holder = (HistoryViewHolder) convertView.getTag();
			}
			holder.text.setText(text);
			return convertView;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_cancel:
			finish();

			break;
		case R.id.search_select:
			// Drops the popup below the selector, shifted 12 pixels up.
			filterPopup.showAsDropDown(v, 0, -12);
			break;
		case R.id.search_default_content:
		case R.id.search_default_content_fr:
			{
				defaultContent.setVisibility(View.GONE);
				searchEdit.setVisibility(View.VISIBLE);

				// The 100 ms delay lets the just-shown edit take focus before the soft keyboard is
				// requested; showSoftInput acts on the view that has focus.
				searchEdit.postDelayed(new Runnable() {

					@Override
					public void run() {
						searchEdit.requestFocus();
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.showSoftInput(searchEdit, 0);
					}

				}, 100);
			}
			break;
		default:
			break;
		}
	}

	public void search() {
		String content = searchEdit.getText().toString();

		// An empty query only shows a toast; nothing is saved and the screen stays open.
		if (content.length() == 0) {
			Toast.makeText(this, "请输入查询内容", Toast.LENGTH_SHORT).show();
		} else {
			// simpleMode 1 returns the keyword to the calling activity under "key_word" and skips
			// the history update.
			if (simpleMode == 1)
			{
				Intent data = new Intent();

				data.putExtra("key_word", content);
				setResult(RESULT_OK, data);
				finish();
				return;
			}
			else
			{
				Intent intent = null;
				
				// The simpleMode checks come before fromType, so a simple mode of 2, 3 or 4 wins
				// even when "from" is 1.
				if (simpleMode == 2)
				{
					intent = new Intent(this, SearchOrderResultActivity.class);
				}
				else if (simpleMode ==3)
				{
					searchType =sellBuyer;
					intent = new Intent(this, SearchFavProductResultActivity.class);
				}
				else if (simpleMode ==4){
					searchType =sellBuyer;
					intent = new Intent(this, SearchFavShopResultActivity.class);
				}
				else if (fromType == 1)
				{
					intent = new Intent(this, SearchResultFromShopFgActivity.class);
				}
				else
				{
					intent = new Intent(this, SearchResultActivity.class);
					intent.putExtra("user_mode", this.getIntent().getIntExtra("user_mode", 0));
				}
				
				intent.putExtra("search_content", content);
				intent.putExtra("search_type", searchType);
				intent.putExtra("search_from", -1);
				
				// Clearing the text first fires the watcher, which empties the shared filtered
				// list; the two lines after it then refill that same list with the full history.
				searchEdit.setText("");
				displayList.clear();
				displayList.addAll(historyItems);
				
				startActivity(intent);
	
				// prepend the query to the saved history unless it is already there
				String newHis = historyItems.size() == 0 ? content : (historyItems.contains(content) ? historyText : content + "/;;/" + historyText);
				
				SearchHistory.saveHistory(newHis);
				
				finish();
			}
		}
	}
}
