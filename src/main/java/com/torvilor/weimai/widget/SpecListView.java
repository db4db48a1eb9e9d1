/*
 * Shows a titled grid of option strings, one of which is selected at a time. The constructor
 * copies the given list and selects its first entry, so the list must not be empty. Tapping a grid
 * cell makes that string current, calls the CateActionListener's onMove(0) and redraws the grid,
 * where the adapter colours the current string differently from the rest. getCurrString reads back
 * the choice.
 */
package com.torvilor.weimai.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvilor.weimai.R;

import java.util.ArrayList;
import java.util.List;

public class SpecListView extends LinearLayout {
	public CateActionListener listener;
	private GridView gridView;
	private ColorAdapter adapter;
	private TextView titleView;
	/**
	 * Holds this view's copy of the option strings; the adapter and the click handler both index
	 * into it by grid position.
	 */
	private List<String> items = new ArrayList<String>();
	/**
	 * Compared with equals in getView, so duplicate strings are all highlighted when one of them
	 * is chosen.
	 */
	private String currentValue = null;

	public SpecListView(Context context, List<String> lstr, String title) {
		super(context);
		initViews();
		System.out.println("mmm  title:"+title+"  lstr:"+lstr.size());
		titleView.setText(title);
		items.clear();
		items.addAll(lstr);
		currentValue = items.get(0);
		adapter.notifyDataSetChanged();
	}

	private void initViews() {
		inflate(getContext(), R.layout.vw_attrbute_buyer_item, this);
		setBackgroundColor(getResources().getColor(R.color.white));

		gridView = (GridView) findViewById(R.id.grid_buy_color);
		titleView = (TextView) findViewById(R.id.buy_color_title);

		adapter = new ColorAdapter(getContext());
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The grid position is the index into items, which the adapter shows in the same
				// order.
				currentValue = items.get(arg2);
				if (listener != null) {
					listener.onMove(0);
				}
				adapter.notifyDataSetChanged();
			}
		});
	}

	public String getCurrString() {
		return currentValue;
	}

	public void setListViewCallBack(CateActionListener listener) {
		this.listener = listener;
	}

	public static class ViewHolder {
		public TextView label;
	}

	public class ColorAdapter extends BaseAdapter {

		private LayoutInflater inflater = null;

		public ColorAdapter(Context context) {
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return items == null ? 0 : items.size();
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
			ViewHolder holder;

			String str = items.get(position);

			// The GridView reuses views, and the holder stored as the tag saves a findViewById on
			// each recycled cell.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.tab_top, parent, false);

				holder = new ViewHolder();
				holder.label = (TextView) convertView
						.findViewById(R.id.justText);
				convertView.setTag(holder);

			} else {

				holder = (ViewHolder) convertView.getTag();

			}
			// Colour and text are set on every call, new or reused, so a recycled cell never keeps
			// the old highlight.
			if (currentValue.equals(str)) {
				holder.label.setTextColor(Color.parseColor("#db2013"));
			} else {
				holder.label.setTextColor(Color.parseColor("#6f727b"));
			}
			holder.label.setText(str);
			holder.label.setTextSize(13);
			
			return convertView;
		}
	}
}
