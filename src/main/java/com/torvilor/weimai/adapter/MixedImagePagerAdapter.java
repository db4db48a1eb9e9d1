/*
 * Shows remote item images followed by local image files as one continuous ViewPager sequence.
 * Positions below items.size() map to items, and later positions map to files offset by the item
 * count. Remote images load through the Universal Image Loader singleton. Local files are decoded
 * straight into a Drawable on the calling thread.
 */
package com.torvilor.weimai.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.torvilor.weimai.R;
import com.torvilor.weimai.dto.ItemImgDTO;

import java.io.File;
import java.util.ArrayList;

public class MixedImagePagerAdapter extends PagerAdapter {

	private ArrayList<File> files;
	private ArrayList<ItemImgDTO> items;
	private LayoutInflater inflater;
	
	 protected DisplayImageOptions options;

	public MixedImagePagerAdapter(Context context, ArrayList<File> files, ArrayList<ItemImgDTO> items) {
		inflater = LayoutInflater.from(context);
		this.files = files;
		this.items = items;
		
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_default_img)
				.showImageForEmptyUri(R.drawable.ic_default_img)
				.imageScaleType(ImageScaleType.NONE).showImageOnFail(R.drawable.ic_default_img).cacheInMemory(true)
				.cacheOnDisk(false).considerExifParams(true).build();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		// Remote items come first and local files after them; for example, 3 items and 2 files
		// give 5 pages.
		return files.size() + items.size();
	}

	@Override
	public Object instantiateItem(ViewGroup view, int position) {
		// The layout is inflated without a parent, so the root layout params from the XML are not
		// applied.
		View imageLayout = inflater.inflate(R.layout.view_preview_image, null);
		ImageView imageView = (ImageView) imageLayout.findViewById(R.id.preview_image);
		
		// 先显示网络图片，再显示本地文件
		if (position<items.size()) {
			ImageLoader.getInstance().displayImage(items.get(position).getImg(), imageView);
		} else {
			// For example, with 3 items, position 4 reads files.get(1). createFromPath returns
			// null when decoding fails, and then the ImageView keeps whatever the layout shows.
			Drawable d = Drawable.createFromPath(files.get(position-items.size()).getPath());
			if (d != null) {
				imageView.setImageDrawable(d);
			}
		}

		view.addView(imageLayout);
		return imageLayout;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return object == view;
	}

}
