/*
 * Lays out up to nine pictures for a feed item. One picture is shown alone as a screen-wide
 * square, two or four use a two-column grid, and other counts use three columns. setPictures picks
 * the URL list and mode and sizes the grid cells with calcPictureSize. One of the show methods
 * then sets placeholders, visibility and image loads on the nine fixed cells from the layout.
 * Pending loads on a cell are cancelled before reuse, so a late download cannot land in a cell
 * that now shows something else.
 */
package com.torvilor.weimai.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvilor.weimai.R;
import com.torvilor.weimai.util.AppUtils;
import com.torvilor.weimai.util.ImageOptions;
import com.torvilor.weimai.util.PictureLoader;

import java.util.ArrayList;
import java.util.List;

public class MultiPictureView extends RelativeLayout {
	
	private ImageView[] pictureViews;
	private List<String> pictureUrls = new ArrayList<String>();
	private ImageView singlePicture;

	public MultiPictureView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public MultiPictureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public MultiPictureView(Context context) {
		super(context);
		initView();
	}
	
	public static int calcPictureSize(Context context, int pictureCount) {
		int lineCount = 3;
		if (pictureCount == 1) {
			lineCount = 1;
		} else if (pictureCount == 2 || pictureCount == 4) {
			lineCount = 2;
		}
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int spacing = context.getResources().getDimensionPixelSize(R.dimen.home_pic_spacing);
		int margin = context.getResources().getDimensionPixelSize(R.dimen.pic_margin_spacing);
		// Cell width is the screen width minus two outer margins and the gaps between columns,
		// split evenly: at 1080 px with margin 20 and spacing 10, three columns give (1080 - 40 -
		// 20) / 3 = 340.
		int w = (metrics.widthPixels - margin * 2 - (lineCount - 1) * spacing) / lineCount;
		return w;
	}

	private void initView() {
		inflate(getContext(), R.layout.view_multi_pic, this);
		// Cells are stored row by row, so index 3 * row + column, counting from zero, holds that
		// cell of the 3x3 grid.
		pictureViews = new ImageView[9];
		pictureViews[0] = (ImageView) findViewById(R.id.iv_pic_1_1);
		pictureViews[1] = (ImageView) findViewById(R.id.iv_pic_1_2);
		pictureViews[2] = (ImageView) findViewById(R.id.iv_pic_1_3);
		pictureViews[3] = (ImageView) findViewById(R.id.iv_pic_2_1);
		pictureViews[4] = (ImageView) findViewById(R.id.iv_pic_2_2);
		pictureViews[5] = (ImageView) findViewById(R.id.iv_pic_2_3);
		pictureViews[6] = (ImageView) findViewById(R.id.iv_pic_3_1);
		pictureViews[7] = (ImageView) findViewById(R.id.iv_pic_3_2);
		pictureViews[8] = (ImageView) findViewById(R.id.iv_pic_3_3);
		
		singlePicture = (ImageView) findViewById(R.id.iv_single_pic);
		RelativeLayout.LayoutParams layoutParams = (LayoutParams) singlePicture.getLayoutParams();
		if (layoutParams != null) {
			DisplayMetrics metrics = getResources().getDisplayMetrics();
			layoutParams.width = metrics.widthPixels;
			layoutParams.height = metrics.widthPixels;
			singlePicture.setLayoutParams(layoutParams);
		}
		
	}
	
	private void showSinglePicture() {
		setVisibility(View.VISIBLE);
		PictureLoader.getInstance().pause();
		// The placeholder goes in before loading so the previous image is not shown while the new
		// one loads.
		singlePicture.setImageDrawable(getFeedItemPicPlaceHolder());
		singlePicture.setVisibility(View.VISIBLE);
		for (ImageView iView : pictureViews) {
			iView.setVisibility(View.GONE);
		}
		ImageLoader.getInstance().displayImage(pictureUrls.get(0), singlePicture, ImageOptions.getProductOptions());
	}
	
	private void showGridPictures() {
		for (int i = 0; i < pictureViews.length; i++) {
			int tmpIndex = i;
			ImageLoader.getInstance().cancelDisplayTask(pictureViews[tmpIndex]);
			if (tmpIndex < pictureUrls.size()) {
				pictureViews[tmpIndex].setImageDrawable(getFeedItemPicPlaceHolder());
				pictureViews[tmpIndex].setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(pictureUrls.get(tmpIndex), pictureViews[tmpIndex], ImageOptions.getProductOptions());
			} else {
				pictureViews[tmpIndex].setVisibility(View.GONE);
			}
		}
	}
	
	private void showFourPictures() {
		pictureViews[2].setVisibility(View.GONE);
		ImageLoader.getInstance().cancelDisplayTask(pictureViews[2]);
		for (int i = 0, j = 0; i < pictureViews.length; i++, j++) {
			// Skips cell 2, the third column of the first row, to form a 2x2 block. For i = 0 and
			// 1 the cells are 0 and 1; from i = 2 the index shifts up by one, so URLs 2 and 3 land
			// in cells 3 and 4. i = 8 maps to 9, which the bounds checks skip.
			int tmpIndex = i >= 2 ? i + 1 : j;
			if (tmpIndex < pictureViews.length) {
				ImageLoader.getInstance().cancelDisplayTask(pictureViews[tmpIndex]);
			}
			if (j < pictureUrls.size()) {
				pictureViews[tmpIndex].setImageDrawable(getFeedItemPicPlaceHolder());
				pictureViews[tmpIndex].setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(pictureUrls.get(j), pictureViews[tmpIndex], ImageOptions.getGridTwoOptions());
			} else if (tmpIndex < pictureViews.length) {
				pictureViews[tmpIndex].setVisibility(View.GONE);
			}
		}
	}
	
	public static Drawable getFeedItemPicPlaceHolder() {
		// A new drawable is built on each call, so no two cells share one instance.
		return new ColorDrawable(AppUtils.getContext().getResources().getColor(R.color.img_place_holder));
	}
	
	private void setImageViewsLayoutParams(int pictureCount) {
		int w = calcPictureSize(getContext(), pictureCount);
		for (ImageView iView : pictureViews) {
			RelativeLayout.LayoutParams layoutParams = (LayoutParams) iView.getLayoutParams();
			if (layoutParams != null) {
				layoutParams.width = w;
				layoutParams.height = w;
			}
			// The size is applied to all nine cells, including hidden ones.
			iView.setLayoutParams(layoutParams);
		}
	}
	
	public void setPictures(List<String>... pictures) {
		pictureUrls.clear();
		// The count always comes from the first list. For one, two or four pictures the URLs come
		// from the second list, so callers must then pass at least two lists.
		int pictureCount = pictures[0].size();
		if (pictureCount == 0) {
			setVisibility(View.GONE);
		} else if (pictureCount == 1) {
			pictureUrls.addAll(pictures[1]);
			showSinglePicture();
		} else {
			if (pictureCount == 2 || pictureCount == 4) {
				pictureUrls.addAll(pictures[1]);
			} else {
				pictureUrls.addAll(pictures[0]);
			}
			setImageViewsLayoutParams(pictureCount);
			setVisibility(View.VISIBLE);
			singlePicture.setVisibility(View.GONE);
			if (pictureCount == 4) {
				showFourPictures();
			} else {
				showGridPictures();
			}
		}
	}
}
