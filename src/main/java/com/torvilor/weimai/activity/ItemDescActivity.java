/*
 * Edits an item's description and category and sends both back to the caller. onCreate fills the
 * fields from the incoming "desc" and "categoryId" extras. Tapping the category text opens
 * CategoryActivity with request code 1006, and onActivityResult shows the chosen category's name
 * and stores its id in the view's tag. The back button returns the description, plus the tagged id
 * when one is set, with RESULT_OK.
 */
package com.torvilor.weimai.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torvilor.weimai.R;
import com.torvilor.weimai.dto.CategoryDTO;
import com.torvilor.weimai.service.CategoryService;
import com.torvilor.weimai.widget.swipe.app.SwipeBackActivity;

import java.util.regex.Pattern;

public class ItemDescActivity extends SwipeBackActivity {

	private InputFilter descFilter;
	private EditText descText;
	private TextView categoryText;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results for request 1006 that carry data are handled, and resultCode is not
		// checked.
		if (requestCode == 1006 && data != null) {
			CategoryDTO category = (CategoryDTO) data.getSerializableExtra("category");
			categoryText.setText(category.getName());
			categoryText.setTag(category.getId());
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_item_desc);
		setHeaderTitle("添加自有商品");

		View reurnView = findViewById(R.id.title_left_button);
		reurnView.setVisibility(View.VISIBLE);
		reurnView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.putExtra("desc", descText.getText().toString());
				// The tag stays null until a category is picked or preloaded, so the "categoryId"
				// extra is left out in that case.
				if (categoryText.getTag() != null)
					intent.putExtra("categoryId", (Integer) categoryText.getTag());
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});

		TextView finishButton = (TextView) findViewById(R.id.title_right_button);
		finishButton.setText("完成");
		finishButton.setVisibility(View.GONE);
		finishButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {

			}
		});
		categoryText = (TextView) findViewById(R.id.item_category_text);
		categoryText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent(ItemDescActivity.this, CategoryActivity.class);
				startActivityForResult(intent, 1006);
			}
		});
		// Strips line breaks and special symbols, rejects emoji input
		descFilter = new InputFilter() {

			Pattern newlinePattern = Pattern.compile("\r|\n");
			Pattern symbolPattern = Pattern.compile("[@#$%^&*()+=|{}`]");
			Pattern emojiPattern = Pattern.compile("[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27ff]", Pattern.CASE_INSENSITIVE
					| Pattern.UNICODE_CASE);

			// Only the first matching branch runs. Input with a line break has only its line
			// breaks removed, so "a\n#b" becomes "a#b" with the symbol kept. Emoji-range text
			// drops the whole inserted chunk, and returning null accepts the source unchanged.
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

				if (newlinePattern.matcher(source).find()) {
					String temp = source.toString().replaceAll("\r|\n", "");
					return temp;
				} else if (symbolPattern.matcher(source).find()) {
					String temp = source.toString().replaceAll("[@#$%^&*()+=|{}`]", "");
					return temp;
				} else if (emojiPattern.matcher(source).find()) {
					return "";
				}
				return null;
			}
		};
		String desc = getIntent().getStringExtra("desc");
		// 0 is the default for a missing extra, so it means no category and is never loaded.
		int categoryId = getIntent().getIntExtra("categoryId", 0);
		descText = (EditText) findViewById(R.id.item_desc_text);
		// The length filter runs first and caps the text at 1000 characters before descFilter sees
		// it.
		descText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(1000), descFilter });
		if (!TextUtils.isEmpty(desc))
			descText.setText(desc);
		if (categoryId != 0) {
			CategoryDTO category = CategoryService.getCategory(categoryId);
			categoryText.setText(category.getName());
			// Setting the tag lets the back button return the preloaded id even if the user never
			// picks again.
			categoryText.setTag(categoryId);
		}
	}

}
