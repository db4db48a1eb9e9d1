/*
 * Edits the variants of an item (a type label, a price and a stock count per row) and returns them
 * to the caller. onCreate reads a list of ItemDetailDTO from the "details" extra and inflates one
 * editable row per entry into a container. The user can add or remove rows. "完成" checks every row
 * and passes the rebuilt list back under the same key with RESULT_OK. Back navigation compares the
 * rows with the received list and asks before leaving when they differ. The row views hold the
 * edits, while the received list stays as it arrived and serves as the baseline.
 */
package com.torvilor.weimai.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torvilor.weimai.R;
import com.torvilor.weimai.dialog.CustomDialog;
import com.torvilor.weimai.dto.ItemDetailDTO;
import com.torvilor.weimai.util.AppUtils;
import com.torvilor.weimai.widget.swipe.app.SwipeBackActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.math.NumberUtils;

@SuppressLint("InflateParams")
public class ItemStyleActivity extends SwipeBackActivity {

	/**
	 * Holds one inflated row per variant; child index i lines up with details index i for the rows
	 * that came from the intent, which the change check relies on.
	 */
	private LinearLayout skuContainer;
	/**
	 * Baseline list from the intent, possibly null; this class only reads it.
	 */
	private List<ItemDetailDTO> details;

	// Keeps at most two digits after the decimal point of a price
	private TextWatcher priceWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// For example "12.345" splits into "12" and "345", so the final character is deleted,
			// leaving "12.34"; text with no dot yields one part and is left alone.
			String[] numStr = s.toString().split("\\.");
			if (numStr != null && numStr.length > 1) {
				if (numStr[1].length() > 2) {
					// Removes the last character rather than the one just typed, so the text is
					// cut from its end.
					s.delete(s.length() - 1, s.length());
				}
			}
		}

	};

	// Strips line breaks and special symbols, rejects emoji
	private InputFilter textFilter = new InputFilter() {
		Pattern newlinePattern = Pattern.compile("\r|\n");
		Pattern symbolPattern = Pattern.compile("[@#$%^&*()+=|{}`]");
		Pattern emojiPattern = Pattern.compile(
				"[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27ff]",
				Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			// Checks run in order and the first match decides the result; returning null from an
			// InputFilter keeps the source as typed.
			if (newlinePattern.matcher(source).find()) {
				return source.toString().replaceAll("\r|\n", "");
			}

			if (symbolPattern.matcher(source).find()) {
				return source.toString().replaceAll("[@#$%^&*()+=|{}`]", "");
			}

			// An empty string drops the whole inserted chunk, not only the emoji in it.
			if (emojiPattern.matcher(source).find()) {
				return "";
			}

			return null;
		}

	};

	/**
	 * Cancel only closes the dialog; OK finishes the activity without setting a result, so the
	 * edits are discarded.
	 */
	private void showDiscardConfirm(final Context context) {
		CustomDialog.CustomDialogBuilder builder = new CustomDialog.CustomDialogBuilder(
				context);
		builder.setMessage(R.string.drop_content_confirm)
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						})
				.setPositiveButton(R.string.button_ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								ItemStyleActivity.this.finish();
							}
						}).create().show();
	}

	private void addSkuRow(final String id, String type, double price,
			int stock) {
		// Each row gets the shared price watcher and text filter, so every row follows the same
		// input limits.
		final LinearLayout row = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.view_item_detail_v2, null);
		((EditText) row.findViewById(R.id.item_detail_price_text))
				.addTextChangedListener(priceWatcher);
		// The id is shown only when it parses as a positive long, e.g. "42"; empty or "abc" leaves
		// the id view blank, and saveSkus then sends no id for that row.
		if (!TextUtils.isEmpty(id) && NumberUtils.toLong(id, -1L) > 0) {
			TextView idView = (TextView) row.findViewById(R.id.item_detail_id);
			idView.setText(String.valueOf(id));
		}
		((EditText) row.findViewById(R.id.item_detail_text))
				.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20),
						textFilter });
		// Stored types may hold HTML entities, e.g. "&amp;" is shown as "&".
		if (!TextUtils.isEmpty(type)) {
			((EditText) row.findViewById(R.id.item_detail_text))
					.setText(StringEscapeUtils.unescapeHtml4(type));
		}
		// Zero or a negative price and stock leave their fields empty, so a blank row is built
		// with price 0 and stock 0.
		if (price > 0) {
			((EditText) row.findViewById(R.id.item_detail_price_text))
					.setText(AppUtils.formatPrice(price));
		}
		if (stock > 0) {
			((EditText) row.findViewById(R.id.item_detail_stock_text))
					.setText(String.valueOf(stock));
		}
		row.findViewById(R.id.item_delete_detail).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The last remaining row cannot be deleted, so the container never becomes
						// empty through this button.
						if (skuContainer.getChildCount() > 1) {
							skuContainer.removeView(row);
						}
					}
				});
		skuContainer.addView(row);
	}

	private void fillRows(List<ItemDetailDTO> details) {
		// A null or empty list still gets one blank row to type into.
		if (details == null || details.size() == 0) {
			addSkuRow("", "", 0, 0);
			return;
		}
		for (ItemDetailDTO detail : details) {
			addSkuRow(detail.getId(), detail.getType(),
					detail.getPrice(),
					detail.getStock());
		}
	}

	@Override
	public void onBackPressed() {
		// Hardware back goes through the same check as the title back button.
		handleBack();
	}

	private boolean hasUnsavedChanges() {
		int size = 0;
		if (details != null) {
			size = details.size();
		}
		int childCount = skuContainer.getChildCount();
		// When the received list is non-empty, any difference in row count counts as a change,
		// e.g. two received variants with one row deleted.
		if (size != 0 && size != childCount) {
			return true;
		}
		for (int index = 0; index < childCount; index++) {
			View row = skuContainer.getChildAt(index);
			String type = ((EditText) row.findViewById(R.id.item_detail_text))
					.getText().toString().trim();
			// With no baseline, any non-blank field in any row is a change; rows left blank do not
			// count.
			if ((details == null || details.size() == 0)
					&& !TextUtils.isEmpty(type)) {
				return true;
			}
			String price = ((EditText) row
					.findViewById(R.id.item_detail_price_text)).getText()
					.toString().trim();
			if ((details == null || details.size() == 0)
					&& !TextUtils.isEmpty(price)) {
				return true;
			}

			String stock = ((EditText) row
					.findViewById(R.id.item_detail_stock_text)).getText()
					.toString().trim();
			if ((details == null || details.size() == 0)
					&& !TextUtils.isEmpty(stock)) {
				return true;
			}

			// Rows past the end of the baseline return false here, so an added row in a non-empty
			// list is caught by the count check above.
			if (isRowChanged(index, type, price, stock)) {
				return true;
			}
		}

		return false;
	}

	private boolean isRowChanged(int index, String type, String price,
			String stock) {
		boolean changed = false;
		if (details == null) {
			return false;
		}
		// Indexes with no baseline entry are reported as unchanged.
		if (details.size() <= index) {
			return false;
		}
		ItemDetailDTO dto = details.get(index);
		if (type == null || price == null || stock == null) {
			return true;
		}
		try {
			// Values are compared after parsing, so "12.50" matches a stored 12.5; the type is
			// compared as trimmed text.
			if (!dto.getType().equals(type)
					|| Double.parseDouble(price) != dto.getPrice()
					|| Integer.parseInt(stock) != dto.getStock()) {
				changed = true;
			}
		} catch (NumberFormatException e) {
			// A cleared or incomplete number counts as a change
			changed = true;
		}
		return changed;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_item_style);

		setTitleText("商品规格");

		// May be null when the caller passes no extra; fillRows and the change check both handle
		// that.
		details = (List<ItemDetailDTO>) getIntent().getSerializableExtra(
				"details");
		skuContainer = (LinearLayout) findViewById(R.id.item_sku);
		// Must run after skuContainer is assigned, since addSkuRow adds to it.
		fillRows(details);
		View backButtonView = this.findViewById(R.id.title_left_button);
		backButtonView.setVisibility(View.VISIBLE);
		backButtonView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleBack();
			}
		});

		TextView finishButton = (TextView) this
				.findViewById(R.id.title_right_button);
		finishButton.setText("完成");
		finishButton.setVisibility(View.VISIBLE);
		finishButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveSkus();
			}
		});

		findViewById(R.id.item_style).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// New rows are appended at the end, after any rows built from the
						// baseline.
						addSkuRow("", "", 0, 0);
					}
				});
	}

	private void handleBack() {
		// Leaves at once when nothing changed; otherwise the confirm dialog decides.
		if (hasUnsavedChanges()) {
			showDiscardConfirm(this);
		} else {
			finish();
		}
	}

	private void saveSkus() {
		List<ItemDetailDTO> skus = new ArrayList<ItemDetailDTO>();
		// Rows are read in screen order, so the result list keeps the order the user sees.
		int count = skuContainer.getChildCount();
		for (int i = 0; i < count; i++) {
			ItemDetailDTO detailDTO = new ItemDetailDTO();
			View skuView = skuContainer.getChildAt(i);
			String detailId = ((TextView) skuView
					.findViewById(R.id.item_detail_id)).getText().toString()
					.trim();
			if (!TextUtils.isEmpty(detailId)) {
				detailDTO.setId(detailId);
			}
			String detailText = ((EditText) skuView
					.findViewById(R.id.item_detail_text)).getText().toString()
					.trim();
			// The first invalid field shows a toast and returns without a result, so the activity
			// stays open and earlier valid rows are not sent.
			if (TextUtils.isEmpty(detailText)) {
				Toast.makeText(getApplicationContext(), "请填写商品型号",
						Toast.LENGTH_LONG).show();
				return;
			} else {
				detailDTO.setType(detailText);
			}

			String priceText = ((EditText) skuView
					.findViewById(R.id.item_detail_price_text)).getText()
					.toString().trim();
			if (TextUtils.isEmpty(priceText)) {
				Toast.makeText(getApplicationContext(), "请填写商品价格",
						Toast.LENGTH_LONG).show();
				return;
			} else {
				if (NumberUtils.toDouble(priceText, -1d) < 0.01) {
					Toast.makeText(getApplicationContext(), "请正确填写商品价格",
							Toast.LENGTH_LONG).show();
					return;
				}

				// Accepted prices lie between 0.01 and 500 inclusive, e.g. "500" passes and
				// "500.01" fails.
				if (Double.parseDouble(priceText) > 500) {
					Toast.makeText(getApplicationContext(), "微卖价不能超过500",
							Toast.LENGTH_LONG).show();
					return;
				}
				detailDTO.setPrice(Double.parseDouble(priceText));
			}

			String stockText = ((EditText) skuView
					.findViewById(R.id.item_detail_stock_text)).getText()
					.toString().trim();
			if (TextUtils.isEmpty(stockText)) {
				Toast.makeText(getApplicationContext(), "请输入库存值",
						Toast.LENGTH_LONG).show();
				return;
			} else {
				// Integer.parseInt runs only when AppUtils.isNumeric accepts the text.
				if (!AppUtils.isNumeric(stockText) || Integer.parseInt(stockText) < 0) {
					Toast.makeText(getApplicationContext(), "请正确填写库存值",
							Toast.LENGTH_LONG).show();
					return;
				} else {
					detailDTO.setStock(Integer.parseInt(stockText));
				}
			}
			skus.add(detailDTO);
		}
		// The result replaces the caller's list as a whole under the same "details" key it was
		// read from.
		setResult(Activity.RESULT_OK, new Intent().putExtra("details",
				(Serializable) skus));
		finish();
	}
}
