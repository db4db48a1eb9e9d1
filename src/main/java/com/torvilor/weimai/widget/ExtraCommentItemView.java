/*
 * Shows an order comment's product title and thumbnail, with a link that opens the screen for
 * adding a follow-up comment. setData must bind an item before the link is tapped, because the
 * click handler turns the stored order comment into an order for the next activity.
 */
package com.torvilor.weimai.widget;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvilor.weimai.R;
import com.torvilor.weimai.activity.AddExtraCommentActivity;
import com.torvilor.weimai.dto.v4.OrderComment;
import com.torvilor.weimai.util.ImageOptions;

public class ExtraCommentItemView extends FrameLayout implements View.OnClickListener {
	private TextView titleView;
	private ImageView imgView;
	private TextView extraView;

	private OrderComment orderComment;
	private int position;
	private CateActionListener listener;

	public ExtraCommentItemView(Context context) {
		super(context);
		initView();
	}

	private void initView() {
		inflate(getContext(), R.layout.vw_extra_comment_list_item, this);
		imgView = (ImageView) findViewById(R.id.commnet_product_img);
		extraView = (TextView) findViewById(R.id.commnet_extra);
		titleView = (TextView) findViewById(R.id.commnet_title);
		// Only the extra-comment link is clickable, and its taps go to this view's onClick.
		extraView.setOnClickListener(this);
	}

	public void setData(OrderComment orderComment, int position, CateActionListener listener) {
		// A null item is ignored, and the view keeps what it showed before.
		if (orderComment != null) {
			this.position = position;
			this.orderComment = orderComment;
			this.listener = listener;

			titleView.setText(this.orderComment.getTitle());
			com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(this.orderComment.getThumb_img(),
					imgView, ImageOptions.getProductOptions());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.commnet_extra:
			Intent intent = new Intent(getContext(), AddExtraCommentActivity.class);
			// The order is passed under the "ORDER_INFO" extra key, built by toOrder from the
			// order comment bound last.
			intent.putExtra("ORDER_INFO", orderComment.toOrder());
			getContext().startActivity(intent);
			break;

		default:
			break;
		}
	}
}
