/*
 * Shows the product categories held in CategoryService.categories as a grid, each cell with its
 * name and, when a matching drawable exists, an icon. Tapping a cell returns that category to the
 * caller in the "category" extra with result code 1006 and closes the screen. The adapter reuses
 * row views through a tag-stored holder.
 */
package com.torvilor.weimai.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.torvilor.weimai.R;
import com.torvilor.weimai.dto.CategoryDTO;
import com.torvilor.weimai.service.CategoryService;
import com.torvilor.weimai.widget.swipe.app.SwipeBackActivity;

import java.util.List;

@SuppressLint("InflateParams")
public class CategoryActivity extends SwipeBackActivity {

	private CategoryAdapter categoryAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_category);
		setTitleText("商品分类");
		View back = findViewById(R.id.title_left_button);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		// The adapter keeps the service's list itself, so count and items follow whatever that
		// list holds when the grid asks.
		categoryAdapter = new CategoryAdapter(CategoryService.categories);
		GridView gridView = (GridView) findViewById(R.id.category_gridView);
		gridView.setAdapter(categoryAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CategoryDTO category = (CategoryDTO) categoryAdapter
						.getItem(position);
				Intent intent = new Intent().putExtra("category", category);
				// Callers must check for this exact result code to read the "category" extra.
				setResult(1006, intent);
				finish();
			}
		});
	}

	/**
	 * Stored as the row view's tag so recycled rows reuse the title view without another
	 * findViewById.
	 */
	static class ViewHolder {
		TextView titleView;
	}

	class CategoryAdapter extends BaseAdapter {
		private List<CategoryDTO> categories;

		public CategoryAdapter(List<CategoryDTO> categories) {
			this.categories = categories;
		}

		@Override
		public int getCount() {
			return categories.size();
		}

		@Override
		public Object getItem(int position) {
			return categories.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A null entry in the list yields a null view for that position.
			CategoryDTO category = (CategoryDTO) getItem(position);
			View view = null;
			if (category == null) {
				view = null;
			} else {
				ViewHolder holder = null;
				if (convertView == null) {
					holder = new ViewHolder();
					view = LayoutInflater.from(CategoryActivity.this).inflate(
							R.layout.view_category, null);
					holder.titleView = (TextView) view
							.findViewById(R.id.category_title);
					view.setTag(holder);
				} else {
					view = convertView;
					holder = (ViewHolder) view.getTag();
				}
				holder.titleView.setText(category.getName());
				// Icons are looked up by naming convention: a category with id 3 maps to drawable
				// ic_category_3. If none exists, getIdentifier gives 0, getDrawable throws
				// NotFoundException, and the catch leaves the row without an icon.
				int iconId = getResources().getIdentifier(
						"ic_category_" + category.getId(), "drawable",
						getPackageName());
				try {
					Drawable drawable = getResources().getDrawable(iconId);
					// setCompoundDrawables uses the drawable's bounds, so they are set to its
					// minimum size first. The icon is placed in the top slot, above the text.
					drawable.setBounds(0, 0, drawable.getMinimumWidth(),
							drawable.getMinimumHeight());
					holder.titleView.setCompoundDrawables(null, null, null,
							null);
					holder.titleView.setCompoundDrawables(null, drawable, null,
							null);
				} catch (Resources.NotFoundException e) {
					// 没有相应的图标,不进行图标的设置
				}
			}
			return view;
		}
	}

}
