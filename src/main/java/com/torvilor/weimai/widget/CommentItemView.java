/*
 * Renders one customer comment: avatar, nickname, time with SKU, comment text, and an optional
 * picture strip that opens a full-screen gallery when tapped. setComment binds all of it from a
 * CommentDetail and ignores null, which leaves the previous content in place. Images load
 * asynchronously through Universal Image Loader.
 */
package com.torvilor.weimai.widget;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvilor.weimai.R;
import com.torvilor.weimai.activity.ImageGalleryActivity;
import com.torvilor.weimai.dto.v4.CommentDetail;
import com.torvilor.weimai.util.ImageOptions;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 评论view
 * 
 */
public class CommentItemView extends RelativeLayout {

	private MultiPictureView picsView;
	private CommentDetail comment;
	private ImageView avatarView;
	private TextView timeView;
	private TextView nickView;
	private TextView descView;

	public CommentItemView(Context context) {
		super(context);
		initView();
	}

	private void initView() {
		inflate(getContext(), R.layout.vw_comment_item, this);
		setBackgroundColor(getResources().getColor(R.color.white));

		picsView = (MultiPictureView) findViewById(R.id.comment_pics);
		avatarView = (ImageView) findViewById(R.id.comment_img);
		timeView = (TextView) findViewById(R.id.comment_time);
		nickView = (TextView) findViewById(R.id.comment_nick);
		descView = (TextView) findViewById(R.id.comment_desc);
	}

	public void setComment(CommentDetail comment,int p) {
		if (comment != null) {
			this.comment = comment;
			System.out.print("------  " + comment.getUsername());

			com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(this.comment.getAvatar(),
					avatarView, ImageOptions.getShopPortraitOptions());

			// An empty comment and the literal text "null" both display as blank.
			if (StringUtils.isNotEmpty(this.comment.getComment())
					&& !this.comment.getComment().equals("null")) {
				descView.setText(this.comment.getComment());
			} else {
				descView.setText("");
			}

			nickView.setText(this.comment.getUsername());
			// Time and SKU share one line, joined by two spaces.
			timeView.setText(this.comment.getAdd_time()+"  "+this.comment.getSku());

			// With no images the strip is hidden, which also clears it when the view is reused for
			// a comment without pictures.
			if (this.comment.getImgs() == null
					|| this.comment.getImgs().size() == 0) {
				picsView.setVisibility(View.GONE);
			} else {
				picsView.setVisibility(View.VISIBLE);
				// The same image list fills both slots of the array handed to MultiPictureView.
				picsView.setPictures(new List[] { this.comment.getImgs(),
						this.comment.getImgs() });
				picsView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The handler reads the comment field at tap time, so it opens the most
						// recently bound comment, starting at the first image.
						Intent intent = new Intent(getContext(),
								ImageGalleryActivity.class);
						intent.putExtra("current_index", 0);
						// The images are copied into an ArrayList so they can travel in the intent
						// as a serializable extra.
						ArrayList<String> items = new ArrayList<String>();
						items.addAll(CommentItemView.this.comment.getImgs());
						intent.putExtra("image_list",
								items);
						getContext().startActivity(intent);
					}
				});
			}
		}
	}
}
