package com.torvilor.weimai.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvilor.weimai.R;
import com.torvilor.weimai.util.ShareGridHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * 用于显示分享界面
 */
public class ShareSelectDialog extends Dialog {

	private GridView shareGrid;
	private Button cancelButton;
	private ShareGridHelper shareAdapter;
	private Context context;

	private RelativeLayout popLayout;
	private RelativeLayout inviteTitleLayout;

	private String content;
	private String imageUrl;
	private String link;
	private String description;
	private long timestamp;
	private String title = null;

	private boolean inviteMode = false;

	public ShareSelectDialog(Context context, String content, String imageUrl, String link, String description,
			Long timestamp, String title) {
		super(context, R.style.FullScreenDialogTheme);
		this.context = context;
		this.content = content;
		this.imageUrl = imageUrl;
		this.link = link;
		this.timestamp = timestamp;
		this.description = description;
		this.title = title;

	}

	public ShareSelectDialog(Context context, String content, String imageUrl, String link, String description,
			Long timestamp) {
		super(context, R.style.FullScreenDialogTheme);
		this.context = context;
		this.content = content;
		this.imageUrl = imageUrl;
		this.link = link;
		this.timestamp = timestamp;
		this.description = description;

	}

	public ShareSelectDialog(Context context, String content, String imageUrl, String link, String description,
			Long timestamp, boolean inviteMode) {
		super(context, R.style.FullScreenDialogTheme);
		this.context = context;
		this.content = content;
		this.imageUrl = imageUrl;
		this.link = link;
		this.timestamp = timestamp;
		this.description = description;
		this.inviteMode = inviteMode;
	}

	public ShareGridHelper getShareAdapter() {
		return shareAdapter;
	}

	public void setInviteVisibility(int visibility) {
		inviteTitleLayout.setVisibility(visibility);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_pop_share_select);

		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		popLayout = (RelativeLayout) findViewById(R.id.pop_layout);
		shareGrid = (GridView) findViewById(R.id.share_grid);
		cancelButton = (Button) findViewById(R.id.share_cancel);
		inviteTitleLayout = (RelativeLayout) findViewById(R.id.invate_title);
		inviteTitleLayout.setClickable(true);

		if (inviteMode) {
			setInviteVisibility(View.VISIBLE);
			View gapView = findViewById(R.id.share_gap);
			gapView.setVisibility(View.GONE);
			inviteTitleLayout.setClickable(false);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) shareGrid.getLayoutParams();
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			shareGrid.setLayoutParams(params);

		} else if (StringUtils.isNotEmpty(title)) {
			setInviteVisibility(View.VISIBLE);
			TextView titleText = (TextView) findViewById(R.id.share_title);
			titleText.setText(title);

		}
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});
		popLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dismiss();

			}
		});

		shareAdapter = new ShareGridHelper(context, shareGrid, content, imageUrl, link, description, inviteMode,
				timestamp, title);

		shareGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int index, long arg3) {
				shareAdapter.onItemClick(index);

				dismiss();
			}
		});

	}

}
