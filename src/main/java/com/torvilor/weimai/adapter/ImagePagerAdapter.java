package com.torvilor.weimai.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvilor.weimai.R;
import com.torvilor.weimai.dto.ItemImgDTO;

import java.io.File;
import java.util.ArrayList;

public class ImagePagerAdapter extends PagerAdapter {

	/**
	 * The list is held by reference, so getCount always reports its current size.
	 */
	private ArrayList<ItemImgDTO> items;
	private LayoutInflater inflater;

	protected DisplayImageOptions options;

	public ImagePagerAdapter(Context context, ArrayList<ItemImgDTO> items) {
		inflater = LayoutInflater.from(context);
		this.items = items;

		// Uses one placeholder drawable for loading, empty URI and failure; considerExifParams
		// makes the loader honour the EXIF orientation.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_default_img)
				.showImageForEmptyUri(R.drawable.ic_default_img)
				.showImageOnFail(R.drawable.ic_default_img)
				.considerExifParams(true).build();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object instantiateItem(ViewGroup view, int position) {
		// Passing attachToRoot false gives the layout params from the container, while the addView
		// call below does the actual attaching.
		View imageLayout = inflater.inflate(R.layout.view_preview_image, view,
				false);
		ImageView imageView = (ImageView) imageLayout
				.findViewById(R.id.preview_image);

		String imgUrl = items.get(position).getImg();
		// 非 http/https 地址按本地文件路径处理
		if (!imgUrl.startsWith("http://") && !imgUrl.startsWith("https://")) {
			File imgFile = new File(imgUrl);
			Uri uri = Uri.fromFile(imgFile);
			ImageLoader.getInstance().displayImage(uri.toString(), imageView,
					options);
		} else {
			ImageLoader.getInstance().displayImage(imgUrl, imageView, options);
		}

		view.addView(imageLayout);
		return imageLayout;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as its key, so an identity comparison is
		// enough.
		return object == view;
	}
}
