/*
 * Shows photo album folders in a grid, each cell holding a thumbnail and a label with the folder
 * name and image count. Thumbnails come from the shared ThumbnailLoader. A drawable returned at
 * once is shown directly; otherwise the callback later looks up the cell by its tag in the grid
 * and sets the image. Because each ImageView is tagged with its image id, a late thumbnail reaches
 * the right cell even after views have been recycled.
 */
package com.torvilor.weimai.adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvilor.weimai.R;
import com.torvilor.weimai.thumbnail.ThumbCallback;
import com.torvilor.weimai.thumbnail.ThumbnailLoader;
import com.torvilor.weimai.model.Album;
import com.torvilor.weimai.util.BitmapUtil;

import java.util.ArrayList;

public class AlbumAdapter extends BaseAdapter {
	private ArrayList<Album> albums;
	private LinearLayout.LayoutParams itemParams;
	private LayoutInflater inflater;
	private ContentResolver resolver;
	private GridView gridView;

	public AlbumAdapter(Context context, GridView gridView, LinearLayout.LayoutParams p, ArrayList<Album> albums) {
		this.albums = albums;
		this.itemParams = p;
		this.inflater = LayoutInflater.from(context);
		this.resolver = context.getContentResolver();
		this.gridView = gridView;
	}

	@Override
	public int getCount() {
		return albums == null ? 0 : albums.size();
	}

	@Override
	public Object getItem(int position) {
		// getView reads straight from the album list, so no item object or id is exposed here.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AlbumViewHolder viewHolder = null;

		if (convertView == null) {
			convertView = this.inflater.inflate(R.layout.view_album_info, null);
			viewHolder = new AlbumViewHolder();

			viewHolder.image = (ImageView) convertView.findViewById(R.id.album_image);
			viewHolder.name = (TextView) convertView.findViewById(R.id.album_name);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (AlbumViewHolder) convertView.getTag();
		}

		// The label is the folder name followed by the count in parentheses; for example, folder
		// Camera with 12 images shows "Camera(12)".
		viewHolder.name.setText(this.albums.get(position).getFolder() + "(" + this.albums.get(position).getCount() + ")");

		viewHolder.image.setLayoutParams(this.itemParams);
		
		String imgId = albums.get(position).getImageId();
		// The rotation read from the album's data path is passed to the loader together with the
		// image id.
		int orientation = BitmapUtil.getImageRotation(albums.get(position).getData());
		
		// The tag is set before the load starts so the callback's findViewWithTag matches this
		// cell. A recycled view gets the new id, so a late result for its old id finds no view and
		// is dropped.
		viewHolder.image.setTag(imgId);
		Drawable drawable = ThumbnailLoader.getInstance().loadThumbnail(
				orientation,
				this.resolver,
				imgId,
				new ThumbCallback() {
					@Override
					public void onThumbLoaded(Object tag, Drawable drawable) {
						if (null != drawable) {
							ImageView imageView = (ImageView) AlbumAdapter.this.gridView.findViewWithTag(tag);
							if (null != imageView) {
								imageView.setImageDrawable(drawable);
							}
						}
					}
				});
		if (drawable != null) {
			viewHolder.image.setImageDrawable(drawable);
		}
		return convertView;
	}

	static class AlbumViewHolder {
		ImageView image;
		TextView name;
	}
}
