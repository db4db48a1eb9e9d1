/*
 * Base card for order messages. A subclass constructor calls inflateLayout with its own layout,
 * which fills this frame, finds the shared views and attaches both click handlers. bind then
 * stores the message and calls the subclass bindData. Both handlers read the stored message, so a
 * card needs a non-null bind before it can route a click.
 */
package com.torvilor.weimai.widget.msgcard;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvilor.weimai.R;
import com.torvilor.weimai.activity.ItemWebActivity;
import com.torvilor.weimai.activity.TuanWebActivity;
import com.torvilor.weimai.dto.v4.OrderMessage;
import com.torvilor.weimai.util.ImageOptions;
import com.torvilor.weimai.util.SchemeHandler;

import org.apache.commons.lang3.StringUtils;

public class MessageCard extends FrameLayout {

	// Base
	protected TextView timeView;
	protected TextView titleView;
	protected ImageView imageView;
	protected TextView summaryView;
	protected RelativeLayout detailLayout;

	/**
	 * Set only by bind; read by bindData and by both click listeners.
	 */
	protected OrderMessage message;

	public MessageCard(Context context) {
		super(context);
	}


	/**
	 * Called by bind once message is set; the base version changes no view.
	 */
	protected void bindData() {

	}

	/**
	 * Must run before any setter here, because the view fields stay null until this inflates them.
	 * The layout must contain all five shared ids, since detailLayout is dereferenced at once.
	 */
	protected void inflateLayout(int layout) {
		inflate(getContext(), layout, this);
		timeView = (TextView) findViewById(R.id.msgcard_time);
		titleView = (TextView) findViewById(R.id.msgcard_title);
		imageView = (ImageView) findViewById(R.id.msgcard_img);
		summaryView = (TextView) findViewById(R.id.msgcard_summary);
		detailLayout = (RelativeLayout) findViewById(R.id.msgcard_detail);
		detailLayout.setOnClickListener(detailClickListener);
		setOnClickListener(cardClickListener);
	}

	protected View.OnClickListener detailClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (message.getUrl().startsWith("weimai")) {
				SchemeHandler.handleUrl(getContext(), message.getUrl(), null);
			} else {
				Intent intent = new Intent(getContext(), ItemWebActivity.class);
				intent.putExtra("url", message.getUrl());
				getContext().startActivity(intent);
			}
		}
	};

	protected View.OnClickListener cardClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (message.getUrl().startsWith("weimai")) {
				SchemeHandler.handleUrl(getContext(), message.getUrl(), null);
			} else {
				Intent intent = null;
				// The type is shifted by one before comparing, so types 5, 6, 8, 9 and 10 open
				// TuanWebActivity with the message as the ORDER extra. For example, type 6 gives 5
				// and matches, while type 7 gives 6 and falls through to ItemWebActivity.
				if(message.getMesage_type()-1==4
						|| message.getMesage_type()-1==5
						|| message.getMesage_type()-1==7
						|| message.getMesage_type()-1==8
						|| message.getMesage_type()-1==9){
					intent = new Intent(getContext(), TuanWebActivity.class);
					intent.putExtra("ORDER",message);
				}else {
					intent = new Intent(getContext(), ItemWebActivity.class);
				}
				intent.putExtra("url", message.getUrl());
				getContext().startActivity(intent);
			}
		}
	};

	/**
	 * Replaces the default detail handler; only valid after inflateLayout.
	 */
	protected void setDetailClickListener(View.OnClickListener l) {
		detailLayout.setOnClickListener(l);
	}

	/**
	 * A null msg is ignored, so the previous message and views stay in place.
	 */
	public void bind(OrderMessage msg, int position) {
		if (msg != null) {
			message = msg;
			bindData();
		}
	}

	protected void bindCommonFields() {
		timeView.setText(message.getCreate_time());
		// An empty title leaves the title view unchanged, showing the layout default or a title
		// from an earlier bind.
		if (StringUtils.isNotEmpty(message.getTitle())) {
			setTitle(message.getTitle());
		}
		setSummary(message.getProduct_title());
		setImage(message.getImg());
	}

	protected void setImage(String url) {
		ImageLoader.getInstance().displayImage(url, imageView, ImageOptions.getProductOptions());
	}

	protected void setSummary(String text) {
		summaryView.setText(text);
	}

	protected void setTitle(int resId) {
		titleView.setText(getContext().getString(resId));
	}

	protected void setTitle(String titleStr) {
		titleView.setText(titleStr);
	}
}
