/*
 * Three linked wheels for picking a province, city and area, filled from a city.json asset.
 * onCreate loads the JSON, parses it into a province array and two maps (province name to cities,
 * city name to areas), then drops the parsed tree. Turning the province wheel rebuilds the city
 * wheel and, through updateCities, the area wheel; turning the city wheel rebuilds only the area
 * wheel. Each change updates the province, city and area fields behind the getters and then
 * notifies the optional SelectionListener.
 */
package com.torvilor.weimai.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.torvilor.weimai.R;
import com.torvilor.weimai.widget.wheel.OnWheelScrollListener;
import com.torvilor.weimai.widget.wheel.WheelChangedListener;
import com.torvilor.weimai.widget.wheel.WheelView;
import com.torvilor.weimai.widget.wheel.adapters.AbstractWheelAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressSelectDialog extends Dialog implements View.OnClickListener,
		WheelChangedListener, OnWheelScrollListener {

	private String[] provinces;
	private JSONObject json;
	private WheelView provinceWheel;
	private WheelView cityWheel;
	private WheelView areaWheel;
	private String province;
	private String city;
	private Map<String, String[]> cityMap = new HashMap<String, String[]>();
	/**
	 * Keyed by city name only, so when two cities share a name, the one parsed last supplies the
	 * area list for both.
	 */
	private Map<String, String[]> areaMap = new HashMap<String, String[]>();
	private String area = "";
	private SelectionListener listener;

	public AddressSelectDialog(Context context) {
		super(context, R.style.DefaultDialogTheme);
	}

	private void styleWheel(WheelView wheel) {
		// Shows five rows at once, with a white background and the wheel_fg overlay.
		wheel.setShadowColor(0xffffffff, 0xffffff, 0xffffff);
		wheel.setWheelBackground(R.color.white);
		wheel.setWheelForeground(R.drawable.wheel_fg);
		wheel.setVisibleItems(5);
	}

	/**
	 * Reads the city at the city wheel's position in the current province's list, then resets the
	 * area wheel to index 0 of that city's areas; a city with no areas gets a single empty entry,
	 * so the wheel is never empty and area becomes "".
	 */
	private void updateCities() {
		int i = cityWheel.getCurrentItem();
		String[] cities = cityMap.get(province);
		// A province with no cityMap entry (no "c" array in the JSON) gives an empty city name.
		city = cities == null ? "" : cities[i];
		String[] temps = areaMap.get(city);
		if (temps == null) {
			temps = new String[] { "" };
		}
		areaWheel.setViewAdapter(new AddressAdapter(this.getContext(), temps, areaWheel));
		areaWheel.setCurrentItem(0);
		area = temps[0];
	}

	private void updateProvinces() {
		int i = provinceWheel.getCurrentItem();
		province = provinces[i];
		String[] temps = cityMap.get(province);
		if (temps == null) {
			temps = new String[] { "" };
		}
		cityWheel.setViewAdapter(new AddressAdapter(this.getContext(), temps, cityWheel));
		// Resetting to 0 before updateCities keeps the city index inside the new list; for
		// example, index 7 from a province with 10 cities would be past the end of one with 3.
		cityWheel.setCurrentItem(0);
		updateCities();
	}

	/**
	 * Expects {"p":[{"n":name,"c":[{"n":name,"a":[area,...]}]}]}. A province without "c" is still
	 * listed but gets no cityMap entry, and a city without "a" is still listed but gets no areaMap
	 * entry. A JSONException anywhere else stops parsing, leaving the remaining province slots
	 * null.
	 */
	private void parseCityData() {
		try {
			JSONArray provinceArray = json.getJSONArray("p");
			provinces = new String[provinceArray.length()];
			String pName;
			for (int i = 0; i < provinceArray.length(); i++) {
				JSONObject province = provinceArray.getJSONObject(i);
				pName = province.getString("n");
				provinces[i] = pName;
				JSONArray cityArray;
				try {
					cityArray = province.getJSONArray("c");
				} catch (Exception e) {
					continue;
				}
				String[] cities = new String[cityArray.length()];
				for (int j = 0; j < cityArray.length(); j++) {
					JSONObject city = cityArray.getJSONObject(j);
					String cName = city.getString("n");
					cities[j] = cName;
					JSONArray areaArray;
					try {
						areaArray = city.getJSONArray("a");
					} catch (Exception e) {
						continue;
					}
					String[] areas = new String[areaArray.length()];
					for (int k = 0; k < areaArray.length(); k++) {
						areas[k] = areaArray.optString(k);
					}
					areaMap.put(cName, areas);
				}
				cityMap.put(pName, cities);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The parsed tree is not needed once the maps are built.
		json = null;
	}

	/**
	 * Reads the whole city.json asset as UTF-8 into json, reading until read returns -1; on an I/O
	 * or JSON error json stays null and the error is only printed.
	 */
	private void loadCityJson() {
		try {
			StringBuffer cityBuffer = new StringBuffer();
			InputStream is = getContext().getAssets().open("city.json");
			byte[] buffer = new byte[is.available()];
			int length = 0;
			while ((length = is.read(buffer)) != -1) {
				cityBuffer.append(new String(buffer, 0, length, "utf-8"));
			}
			is.close();
			json = new JSONObject(cityBuffer.toString());
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getProvince() {
		return province;
	}

	public void setListener(SelectionListener listener) {
		this.listener = listener;
	}

	@Override
	public void onScrollingStarted(WheelView wheel) {

	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// Which wheel changed decides the cascade: province rebuilds cities and areas, city
		// rebuilds areas, and area only sets the area field from the newValue index.
		if (wheel == provinceWheel) {
			updateProvinces();
		} else if (wheel == cityWheel) {
			updateCities();
		} else if (wheel == areaWheel) {
			String[] areas = areaMap.get(city);
			area = areas == null ? "" : areas[newValue];
		}
		// The listener runs after the fields are updated, so getProvince, getCity and getArea
		// already return the new selection.
		if (listener != null) {
			listener.onSelectionChanged();
		}
	}

	public String getCity() {
		return city;
	}

	@Override
	public void onScrollingFinished(WheelView wheel) {
		// Asks the wheel to redraw, so AddressAdapter can recolor the row that is now current.
		wheel.invalidateWheel(true);
	}

	public String getArea() {
		return area;
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_address_select);
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		findViewById(R.id.ry_select_address).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// This must come before parseCityData, which reads json.
		loadCityJson();

		provinceWheel = (WheelView) findViewById(R.id.id_province);
		cityWheel = (WheelView) findViewById(R.id.id_city);
		areaWheel = (WheelView) findViewById(R.id.id_area);
		parseCityData();
		// Parsing has to finish first, because this adapter takes the provinces array as filled by
		// parseCityData.
		provinceWheel.setViewAdapter(new AddressAdapter(this.getContext(), provinces,
				provinceWheel));
		provinceWheel.addChangingListener(this);
		cityWheel.addChangingListener(this);
		areaWheel.addChangingListener(this);
		provinceWheel.addScrollingListener(this);
		cityWheel.addScrollingListener(this);
		areaWheel.addScrollingListener(this);
		styleWheel(provinceWheel);
		styleWheel(cityWheel);
		styleWheel(areaWheel);
		// Fills the city and area wheels for the first province; updateProvinces already calls
		// updateCities, so the next line repeats it with the same selection.
		updateProvinces();
		updateCities();
	}

	/**
	 * Wheel adapter over a string array that shows the wheel's current row in black and all other
	 * rows in gray.
	 */
	class AddressAdapter extends AbstractWheelAdapter {

		private WheelView wheel;
		private String[] areas;

		protected AddressAdapter(Context context, String[] areas, WheelView wheel) {
			super(context, R.layout.view_wheel, 0);
			setItemTextResource(R.id.wheel_val);
			this.areas = areas;
			this.wheel = wheel;
		}

		@Override
		public int getItemsCount() {
			return areas.length;
		}

		@Override
		public View getItemView(int index, View cachedView, ViewGroup parent) {
			View view = super.getItemView(index, cachedView, parent);
			((TextView) view.findViewById(R.id.wheel_val)).setTextColor(AddressSelectDialog.this.getContext()
					.getResources().getColor(R.color.tab_gray));
			// Color is set each time a row view is produced, so a recycled view is first reset to
			// gray and only the current index is made black.
			if (wheel.getCurrentItem() == index) {
				((TextView) view.findViewById(R.id.wheel_val)).setTextColor(AddressSelectDialog.this.getContext()
						.getResources().getColor(R.color.text_color_black));
			}
			return view;
		}

		@Override
		protected CharSequence getItemText(int index) {
			return areas[index];
		}
	}

	public interface SelectionListener {
		void onSelectionChanged();
	}
}
