/*
 * Full-screen dialog offering two ways to add an item, each opening its own activity; choosing
 * either option, tapping close or tapping the backdrop panel dismisses it.
 */
package com.torvilor.weimai.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.torvilor.weimai.R;
import com.torvilor.weimai.activity.ItemActivityV2;
import com.torvilor.weimai.activity.MarkectActivityV4;

public class AddItemDialog extends Dialog implements View.OnClickListener {
	public AddItemDialog(Context context) {
		super(context, R.style.DefaultDialogTheme);
	}

	@Override
	public void onClick(View v) {
		// The panel id matches no case, so a tap on it falls through to the dismiss below, the
		// same as the two launch options.
		switch (v.getId()) {
		case R.id.additem_ly_proxy:
			getContext().startActivity(new Intent(getContext(), MarkectActivityV4.class));
			break;
		case R.id.additem_ly_self:
			getContext().startActivity(new Intent(getContext(), ItemActivityV2.class));
			break;
		case R.id.additem_close:
			dismiss();
			// Returns here so dismiss is not called a second time.
			return;
		}
		dismiss();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_main_add_v3);
		// Sizing the window to match parent makes the panel cover the screen, so taps outside the
		// options land on it.
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		findViewById(R.id.rl_add_item_panel).setOnClickListener(this);
		findViewById(R.id.additem_ly_self).setOnClickListener(this);
		findViewById(R.id.additem_ly_proxy).setOnClickListener(this);
		findViewById(R.id.additem_close).setOnClickListener(this);
	}

}
