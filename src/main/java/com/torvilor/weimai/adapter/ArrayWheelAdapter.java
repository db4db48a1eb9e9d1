/*
 * Supplies a fixed array of strings to a wheel picker, drawing each entry in the wheel_val text
 * view of the view_wheel layout. The entry at the index given at construction is drawn in black
 * and every other entry in gray. The highlighted index stays fixed for the adapter's life.
 */
package com.torvilor.weimai.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvilor.weimai.R;
import com.torvilor.weimai.widget.wheel.adapters.AbstractWheelAdapter;

import java.util.Arrays;

public class ArrayWheelAdapter extends AbstractWheelAdapter {
	private String[] items;
	private int selectedIndex;
	private Context context;

	public ArrayWheelAdapter(Context context, int selectedIndex, String[] items) {
		super(context, R.layout.view_wheel, 0);
		this.context = context;
		this.setItemTextResource(R.id.wheel_val);
		this.selectedIndex = selectedIndex;
		// A copy is kept, so later changes to the caller's array do not affect the wheel; a null
		// array throws here.
		this.items = Arrays.copyOf(items, items.length);
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public View getItemView(int index, View cachedView, ViewGroup parent) {
		View view = super.getItemView(index, cachedView, parent);
		((TextView) view.findViewById(R.id.wheel_val)).setTextColor(context.getResources().getColor(R.color.tab_gray));
		if (selectedIndex == index) {
			((TextView) view.findViewById(R.id.wheel_val)).setTextColor(context.getResources().getColor(R.color.text_color_black));
		}
		return view;
	}

	@Override
	protected CharSequence getItemText(int index) {
		return this.items[index];
	}

}
