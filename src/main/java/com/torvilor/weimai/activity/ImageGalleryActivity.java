/*
 * Shows a swipeable full-screen gallery of the images in the "image_list" extra, starting at
 * "current_index", with an "n/total" counter above it. ImagePagerAdapter builds a ZoomImageView
 * for each page. Entries starting with "http" are loaded from the network and fitted to the view
 * width once loaded; other entries are treated as local file paths. Tapping any image closes the
 * gallery.
 */
package com.torvilor.weimai.activity;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.torvilor.weimai.R;
import com.torvilor.weimai.util.ImageOptions;
import com.torvilor.weimai.widget.ZoomImageView;
import com.torvilor.weimai.widget.swipe.app.SwipeBackActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ImageGalleryActivity extends SwipeBackActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

	private TextView counterText;
	private ImagePagerAdapter adapter;
	private ViewPager viewPager;

	/**
	 * Filled once in onCreate before the adapter is built; the adapter's count and the counter
	 * both read it.
	 */
	private List<String> imageUrls = new ArrayList<String>();

	private class ImagePagerAdapter extends PagerAdapter {

		/**
		 * Views are held weakly per position, so a page whose view has been collected is simply
		 * rebuilt.
		 */
		private SparseArray<WeakReference<ZoomImageView>> viewCache;

		public ImagePagerAdapter() {
			viewCache = new SparseArray<WeakReference<ZoomImageView>>(imageUrls.size());
		}

		@Override
		public int getCount() {
			return imageUrls.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ZoomImageView view = null;
			WeakReference<ZoomImageView> viewReference = viewCache.get(position);
			if (viewReference != null) {
				view = viewReference.get();
			}
			// Only a newly created view gets the click listener; a view taken from the cache
			// already has it.
			if (view == null) {
				view = new ZoomImageView(ImageGalleryActivity.this);
				viewCache.put(position, new WeakReference<ZoomImageView>(view));
				view.setOnClickListener(ImageGalleryActivity.this);
			}
			container.addView(view, 0);
			String imgPath = imageUrls.get(position);
			// Only network loads get a completion listener; local files are shown as loaded,
			// without fitting.
			if (imgPath.startsWith("http")) {
				ImageLoader.getInstance().displayImage(imageUrls.get(position), view, ImageOptions.getPlainOptions(), new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						if (loadedImage != null) {
							fitImageToWidth((ZoomImageView) view, loadedImage.getWidth(), loadedImage.getHeight());
						}
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}
				});
			} else {
				ImageLoader.getInstance().displayImage("file://" + imgPath, view, ImageOptions.getPlainOptions());
			}
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The cache entry is kept, so instantiateItem can reuse the view if it is still alive.
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	};

	private void updateCounter() {
		// Pager positions start at 0, so position 2 of 5 images shows "3/5".
		counterText.setText(String.format("%d/%d", viewPager.getCurrentItem() + 1, imageUrls.size()));
	}

	/**
	 * 根据图片和容器的大小设置缩放比例
	 */
	private static void fitImageToWidth(final ZoomImageView imageView, final int bitmapWidth, final int bitmapHeight) {
		int imageViewWidth = imageView.getWidth();
		int imageViewHeight = imageView.getHeight();
		// A width of 0 means the view has not been laid out yet or the bitmap is empty; fitting is
		// skipped, which also avoids dividing by zero.
		if (imageViewWidth == 0 || bitmapWidth == 0) {
			return;
		}
		Matrix matrix = new Matrix();
		// The scale makes the bitmap span the view's width: a 540-wide bitmap in a 1080-wide view
		// gives 2.0.
		float scale = (float) imageViewWidth / bitmapWidth;
		matrix.postScale(scale, scale, 0, 0);
		// The zoom bounds are widened so the fitted scale always lies inside them.
		if (scale < imageView.getMinScale()) {
			imageView.setMinScale(scale);
		}
		if (scale > imageView.getMaxScale()) {
			imageView.setMaxScale(scale);
		}
		int scaledHeight = (int) (scale * bitmapHeight);
		// Shorter images are centred vertically: at 2.0 a 300-high bitmap becomes 600, and in a
		// 1600-high view it moves down 500. Taller images stay top-aligned.
		matrix.postTranslate(0, scaledHeight > imageViewHeight ? 0 : (imageViewHeight - scaledHeight) / 2);
		imageView.setImageMatrix(matrix);
	}

	@Override
	public void onClick(View v) {
		// A tap on any page closes the gallery.
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ArrayList<String> imgList = getIntent().getStringArrayListExtra("image_list");
		if (imgList != null) {
			imageUrls.addAll(imgList);
		}
		setContentView(R.layout.act_image_gallery);
		counterText = (TextView) findViewById(R.id.tv_title);
		viewPager = (ViewPager) findViewById(R.id.vp_img_pages);
		adapter = new ImagePagerAdapter();

		viewPager.setOnPageChangeListener(this);
		viewPager.setAdapter(adapter);

		int currentImageIndex = getIntent().getIntExtra("current_index", 0);
		viewPager.setCurrentItem(currentImageIndex);
		// The counter is set explicitly once the start page is chosen, rather than waiting for a
		// page-selection callback.
		updateCounter();
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {
		updateCounter();
	}

}
