/*
 * Shows a full-window share picker whose grid and item actions come from ShareGridHelper, which
 * receives the share content, product id, title and invite flag. The cancel button and the outer
 * layout each close the dialog, and so does choosing a grid item once the helper has handled it.
 * In invite mode the title bar is shown, the gap view is hidden and the grid is pinned to the
 * bottom. Otherwise, the code shows the title bar only when a non-empty title was given, with that
 * title as its text.
 */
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
	/**
	 * Kept so onCreate can build ShareGridHelper.
	 */
	private Context context;

	private RelativeLayout popLayout;
	private RelativeLayout inviteTitleLayout;

	private String shareUrl;
	private String shareTitle;
	private String shareSummary;
	private String shareImageUrl;
	/**
	 * Unboxed from the Long constructor argument, so that argument must not be null.
	 */
	private long productId;
	/**
	 * Only the first constructor sets it; a null or empty title leaves the title text untouched.
	 */
	private String title = null;

	/**
	 * Only the third constructor sets it; when it is true it takes precedence over a title.
	 */
	private boolean inviteMode = false;

	public ShareSelectDialog(Context context, String shareUrl, String shareTitle, String shareSummary, String shareImageUrl,
			Long productId, String title) {
		super(context, R.style.FullScreenDialogTheme);
		this.context = context;
		this.shareUrl = shareUrl;
		this.shareTitle = shareTitle;
		this.shareSummary = shareSummary;
		this.productId = productId;
		this.shareImageUrl = shareImageUrl;
		this.title = title;

	}

	public ShareSelectDialog(Context context, String shareUrl, String shareTitle, String shareSummary, String shareImageUrl,
			Long productId) {
		super(context, R.style.FullScreenDialogTheme);
		this.context = context;
		this.shareUrl = shareUrl;
		this.shareTitle = shareTitle;
		this.shareSummary = shareSummary;
		this.productId = productId;
		this.shareImageUrl = shareImageUrl;

	}

	public ShareSelectDialog(Context context, String shareUrl, String shareTitle, String shareSummary, String shareImageUrl,
			Long productId, boolean inviteMode) {
		super(context, R.style.FullScreenDialogTheme);
		this.context = context;
		this.shareUrl = shareUrl;
		this.shareTitle = shareTitle;
		this.shareSummary = shareSummary;
		this.productId = productId;
		this.shareImageUrl = shareImageUrl;
		this.inviteMode = inviteMode;
	}

	public ShareGridHelper getShareAdapter() {
		return shareAdapter;
	}

	/**
	 * Works only after onCreate, because inviteTitleLayout is bound there; an earlier call throws
	 * NullPointerException.
	 */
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
		// Made clickable so the title bar consumes taps itself; invite mode clears this below.
		inviteTitleLayout.setClickable(true);

		if (inviteMode) {
			setInviteVisibility(View.VISIBLE);
			View gapView = findViewById(R.id.share_gap);
			gapView.setVisibility(View.GONE);
			inviteTitleLayout.setClickable(false);
			// Pins the grid to its parent's bottom edge; the cast requires the grid's parent to be
			// a RelativeLayout.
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
		// A tap on the outer layout closes the dialog as well.
		popLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dismiss();

			}
		});

		// Created only after the views exist, because the helper is given the grid; until then
		// getShareAdapter returns null.
		shareAdapter = new ShareGridHelper(context, shareGrid, shareUrl, shareTitle, shareSummary, shareImageUrl, inviteMode,
				productId, title);

		shareGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int index, long arg3) {
				// The helper acts on the chosen index first, and the dialog closes afterwards.
				shareAdapter.onItemClick(index);

				dismiss();
			}
		});

	}

}
