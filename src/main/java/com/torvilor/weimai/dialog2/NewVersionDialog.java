/*
 * Shows a fixed-size confirmation dialog filled from a NewVersionInfo, and records on confirm that
 * the notice has been seen. The constructor stores the info, and onCreate inflates the shared
 * confirm layout and binds the title, intro and detail texts. The button listener writes the
 * running app's version code to UserPrefs before cancelling, so other code can compare that stored
 * value with the current version to decide whether to show the dialog again.
 */
package com.torvilor.weimai.dialog2;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torvilor.weimai.R;
import com.torvilor.weimai.dto.NewVersionInfo;
import com.torvilor.weimai.util.AppUtils;
import com.torvilor.weimai.util.DensityUtil;
import com.torvilor.weimai.util.UserPrefs;

public class NewVersionDialog extends Dialog{

	private Button confirmButton;
	
	private TextView titleView;
	private TextView introView;
	private TextView detailView;
	
	private NewVersionInfo versionInfo;
	
	public NewVersionDialog(Context context,NewVersionInfo versionInfo) {
		// Uses DefaultDialogTheme instead of the platform's default dialog theme.
		super(context, R.style.DefaultDialogTheme);
		this.versionInfo=versionInfo;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_comm_confirm_popwindow);
		confirmButton = (Button) this.findViewById(R.id.comm_pop_onfirm);
		
		titleView = (TextView) this.findViewById(R.id.pop_title);
		introView = (TextView) this.findViewById(R.id.pop_intro);
		detailView = (TextView) this.findViewById(R.id.pop_detail);
		
		// With a null info the three text views keep whatever the layout gives them, and the
		// dialog still shows.
		if(null!=versionInfo){
			titleView.setText(versionInfo.getTitle());
			introView.setText(versionInfo.getIntro());
			detailView.setText(versionInfo.getDetail());
		}
		// Sizes the window after setContentView: 270 by 300 dp, converted to pixels for the device
		// density.
		this.getWindow().setLayout(DensityUtil.dip2px(this.getContext(), 270), DensityUtil.dip2px(this.getContext(), 300));
		confirmButton.setOnClickListener(confirmClickListener);
	}

	View.OnClickListener confirmClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int latestVerCode = AppUtils.getVersionCode(getContext());
			// Stored as a string holding the current version code.
			UserPrefs.setHasShowNewInfo(String.valueOf(latestVerCode));
			NewVersionDialog.this.cancel();
		}
	};
}
