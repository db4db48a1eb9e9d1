/*
 * Fills a fixed area of two vertical and four horizontal choice items from one list. The vertical
 * items get fixed flags when inflated, and setChoiceItems binds list entries to both kinds.
 */
package com.torvilor.weimai.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvilor.weimai.R;
import com.torvilor.weimai.dto.v4.ChoiceItems;

import java.util.List;

public class NewChoiceAreaView extends RelativeLayout {

	private NewChoiceItemVView[] verticalItems;
	private NewChoiceItemHView[] horizontalItems;
	private TextView titleView;
	private List<ChoiceItems> choiceList;

	public NewChoiceAreaView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public NewChoiceAreaView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public NewChoiceAreaView(Context context) {
		super(context);
		initView();
	}

	private void initView() {
		verticalItems = new NewChoiceItemVView[2];
		horizontalItems = new NewChoiceItemHView[4];
		inflate(getContext(), R.layout.vw_choice_new_area, this);
		setBackgroundColor(getResources().getColor(R.color.white));
		horizontalItems[0] = (NewChoiceItemHView) findViewById(R.id.chioce_item1);
		horizontalItems[1] = (NewChoiceItemHView) findViewById(R.id.chioce_item2);
		horizontalItems[2] = (NewChoiceItemHView) findViewById(R.id.chioce_item3);
		horizontalItems[3] = (NewChoiceItemHView) findViewById(R.id.chioce_item4);
		verticalItems[0] = (NewChoiceItemVView) findViewById(R.id.chioce_v_item1);
		verticalItems[1] = (NewChoiceItemVView) findViewById(R.id.chioce_v_item2);
		// These flags are set once here and are not changed by setChoiceItems.
		verticalItems[0].setFlag("FASHION");
		verticalItems[1].setFlag("HOT");
		titleView = (TextView) findViewById(R.id.new_title);
	}

	public void setChoiceItems(List<ChoiceItems> choiceItems) {
		this.choiceList = choiceItems;
		int maxSize = choiceList.size();
		// With fewer than five entries nothing is bound and the views keep what they showed
		// before, though the list is still stored.
		if (maxSize < 5) {
			return;
		}
		for (int i = 0; i < 2; i++) {
			verticalItems[i].setData(choiceList.get(i), i);
		}
		// only as many items as there are horizontal views
		for (int i = 2; i < maxSize && i - 2 < horizontalItems.length; i++) {
			// The list index, 2 to 5, is passed as the position instead of the view index. With
			// seven entries, entries 0 and 1 go to the vertical views, 2 to 5 go to the horizontal
			// ones, and 6 is ignored.
			horizontalItems[i - 2].setData(choiceList.get(i), i);
		}

	}
}
