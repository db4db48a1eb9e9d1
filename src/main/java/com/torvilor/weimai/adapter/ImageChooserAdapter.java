/*
 * Shows a grid of local images to choose from, each cell holding a center-cropped thumbnail and a
 * mark that appears when its image is selected. The cell count comes from the path list, while
 * each cell's data comes from the image list at the same position. Thumbnails load through the
 * shared ThumbnailLoader. A thumbnail that is not ready at once arrives through the callback,
 * which finds the cell by the image id set as its tag.
 */
package com.torvilor.weimai.adapter;

import android.content.ContentResolver;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torvilor.weimai.R;
import com.torvilor.weimai.activity.ChooseImageActivity;
import com.torvilor.weimai.thumbnail.ThumbCallback;
import com.torvilor.weimai.thumbnail.ThumbnailLoader;
import com.torvilor.weimai.model.Image;
import com.torvilor.weimai.util.BitmapUtil;

import java.util.List;

public class ImageChooserAdapter extends BaseAdapter {
	private List<String> paths;
	private List<Image> images;
	private RelativeLayout.LayoutParams itemParams;
	private LayoutInflater inflater;
	private ContentResolver resolver;
	private GridView gridView;
	private ChooseImageActivity activity;

	public ImageChooserAdapter(ChooseImageActivity activity, GridView grid, RelativeLayout.LayoutParams params, List<String> paths, List<Image> images) {
		this.activity = activity;
		this.gridView = grid;
		this.itemParams = params;
		this.paths = paths;
		this.images = images;
		this.resolver = this.activity.getContentResolver();
		this.inflater = LayoutInflater.from(this.activity);
	}

	@Override
	public int getCount() {
		// The count follows paths, but getView reads images at the same index, so images must hold
		// at least as many entries as paths.
		return this.paths == null ? 0 : this.paths.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageChooserViewHolder holder = null;

		if (convertView == null) {
			holder = new ImageChooserViewHolder();

			convertView = this.inflater.inflate(R.layout.view_choose_image, null);
			holder.preview = (ImageView) convertView.findViewById(R.id.image_preview);
			holder.selected = (ImageView) convertView.findViewById(R.id.image_selected);
			convertView.setTag(holder);
		} else {
			holder = (ImageChooserViewHolder) convertView.getTag();
		}

		holder.preview.setLayoutParams(this.itemParams);
		holder.preview.setScaleType(ImageView.ScaleType.CENTER_CROP);

		String imgId = images.get(position).getImageId();
		// The owning activity supplies the image's file path by id, and the rotation read from
		// that path is passed to the thumbnail loader.
		int orientation = BitmapUtil.getImageRotation(activity.getImagePath(imgId));
		// The tag is set before the load so the callback can find this cell. If the view has been
		// recycled for another image by the time the thumbnail arrives, the lookup fails and the
		// late thumbnail is dropped.
		holder.preview.setTag(imgId);
		Drawable drawable = ThumbnailLoader.getInstance().loadThumbnail(
				orientation,
				this.resolver,
				imgId,
				new ThumbCallback() {
					@Override
					public void onThumbLoaded(Object tag, Drawable drawable) {
						if (null != drawable) {
							ImageView imageView = (ImageView) ImageChooserAdapter.this.gridView.findViewWithTag(tag);
							if (null != imageView) {
								imageView.setImageDrawable(drawable);
							}
						}
					}
				});
		if (drawable != null) {
			holder.preview.setImageDrawable(drawable);
		}
		// Both branches set visibility because a recycled cell may still show the selection mark
		// from its previous image.
		if (this.images.get(position).isSelected()) {
			holder.selected.setVisibility(View.VISIBLE);
		} else {
			holder.selected.setVisibility(View.GONE);
		}

		return convertView;
	}

	static class ImageChooserViewHolder {
		ImageView preview;
		ImageView selected;
	}
}
