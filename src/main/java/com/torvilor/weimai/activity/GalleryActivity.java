/*
 * Shows the device's image folders as a grid of thumbnails and opens the chosen folder in
 * PhotoActivity. onCreate builds the grid and its adapter, then posts a task that queries
 * MediaStore through loadAlbums and hands the rows to AlbumAdapter.setAlbums, which refreshes the
 * grid. A tap sends the folder's bucket id and the "max" extra on to PhotoActivity. A successful
 * result from that screen is passed back to this activity's caller, and this activity then closes.
 */
package com.torvilor.weimai.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvilor.weimai.R;
import com.torvilor.weimai.ui.BaseActivity;
import com.torvilor.weimai.util.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GalleryActivity extends BaseActivity {
	
	private GridView gridView;
	
	private int maxCount;
	
	private Handler handler = new Handler();
	
	/**
	 * Loading, empty-URI and failed loads all show the same default drawable, and thumbnails are
	 * cached in memory only, not on disk.
	 */
	protected DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
	.showImageOnLoading(R.drawable.ic_default_img)
	.showImageForEmptyUri(R.drawable.ic_default_img)
	.showImageOnFail(R.drawable.ic_default_img).cacheInMemory(true).cacheOnDisk(false)
	.considerExifParams(true).build();
	
	private AlbumAdapter adapter;
	
	private LinearLayout.LayoutParams itemParams;
	
	
	/**
	 * One grid cell per MediaStore bucket: path is one image from that bucket, used as the cover,
	 * and name already includes the image count in parentheses.
	 */
	class AlbumInfo {
		int bucketId;
		String path;
		String name;
		boolean selected = false;
	}
	
	static class ViewHolder {
		ImageView albumImage;
		TextView albumName;
	}
	
	class AlbumAdapter extends BaseAdapter {
		Context context;
		List<AlbumInfo> albums = new ArrayList<AlbumInfo>();
		
		public AlbumAdapter(Context context) {
			this.context = context;
		}
		
		public AlbumInfo getAlbum(int position) {
			return albums.get(position);
		}
		
		/**
		 * The list passed in is copied into the adapter's own list, so later changes to the
		 * caller's list do not reach the grid.
		 */
		public void setAlbums(List<AlbumInfo> albums) {
			this.albums.clear();
			this.albums.addAll(albums);
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return albums.size();
		}

		@Override
		public Object getItem(int position) {
			return getAlbum(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.view_album_info, null);
				holder = new ViewHolder();
				holder.albumImage = (ImageView) convertView.findViewById(R.id.album_image);
				holder.albumName = (TextView) convertView.findViewById(R.id.album_name);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.albumName.setText(getAlbum(position).name);
			// Every cover is sized by itemParams, so onCreate must build itemParams before any row
			// is drawn.
			holder.albumImage.setLayoutParams(itemParams);
			ImageLoader.getInstance().displayImage(Uri.decode(Uri.fromFile(new File(getAlbum(position).path)).toString()), holder.albumImage, displayOptions);
			return convertView;
		}
		
	}
	
	/**
	 * Runs one grouped query over external images and returns one AlbumInfo per bucket, skipping
	 * the bucket whose display name is weimai; an empty list is returned when the query yields
	 * nothing or a null cursor.
	 */
	private List<AlbumInfo> loadAlbums() {
		List<AlbumInfo> albums = new ArrayList<AlbumInfo>();
		String columnAlbumId = android.provider.MediaStore.Images.Media.BUCKET_ID;
		String columnAlbumName = android.provider.MediaStore.Images.Media.BUCKET_DISPLAY_NAME;
		String columnPath = android.provider.MediaStore.Images.Media.DATA;
		String count = "COUNT(" + columnAlbumId + ")";
		String[] projection = new String[] { columnAlbumId, columnPath, count, columnAlbumName };
		// the closing parenthesis ends the WHERE clause so that rows are grouped by bucket
		final String selection = columnAlbumName + " <> 'weimai') GROUP BY (1";
		Cursor cur = getContentResolver().query(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				projection, selection, null, "bucket_id DESC");
		if (cur != null && cur.getCount() > 0) {
			if (cur.moveToFirst()) {
				do {
					AlbumInfo albumInfo = new AlbumInfo();
					// Column 2 is the COUNT expression from the projection, read by position
					// because that expression has no plain column name.
					int imageCount = cur.getInt(2);
					albumInfo.bucketId = cur.getInt(cur.getColumnIndex(columnAlbumId));
					albumInfo.name = cur.getString(cur.getColumnIndex(columnAlbumName)) + " (" + imageCount + ")";
					albumInfo.path = cur.getString(cur.getColumnIndex(columnPath));
					// Rows arrive sorted by bucket_id descending; inserting each at index 0
					// reverses them, so buckets 30, 20, 10 end up as [10, 20, 30].
					albums.add(0, albumInfo);
					Log.d("", "albumId:" + albumInfo.bucketId + " name:" + albumInfo.name + " path:" + albumInfo.path);
				} while (cur.moveToNext());
			}
		}
		// The cursor is closed whether or not it held rows.
		if (cur != null) {
			cur.close();
		}
		
		return albums;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any OK result, whatever the request code, is forwarded unchanged to this activity's
		// caller and the gallery closes; cancelled results leave the gallery open.
		if (resultCode == RESULT_OK) {
			setResult(resultCode, data);
			finish();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_gallery);
		
		setTitleText("相册");
		
		// Defaults to 0 when the caller sends no "max" extra; the value is only passed through to
		// PhotoActivity.
		maxCount = getIntent().getIntExtra("max", 0);
		
		View leftBtn = findViewById(R.id.title_left_button);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		gridView = (GridView) findViewById(R.id.album_grid_view);
		gridView.setFastScrollEnabled(true);
		adapter = new AlbumAdapter(this);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(itemClickListener);
		
		int screenWidth = AppUtils.getScreenWidth(AppUtils.getContext());
		// Worked example for a 1080 px screen: 1080*4/10 = 432, 1080-432 = 648, 648/2 = 324, so
		// each cover is 324 x 324 px.
		int itemWidth = (screenWidth - screenWidth * 4 / 10) / 2;
		itemParams = new LinearLayout.LayoutParams(itemWidth, itemWidth);
		itemParams.gravity = Gravity.CENTER_HORIZONTAL;
		
		// The handler belongs to the thread that created the activity, so the query still runs on
		// that thread, just after onCreate returns rather than during it.
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				adapter.setAlbums(loadAlbums());
			}
		});
	}
	
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent(GalleryActivity.this, PhotoActivity.class);
			// Using id as a list index works because getItemId returns the position.
			intent.putExtra("albumId", adapter.getAlbum((int)id).bucketId);
			intent.putExtra("max", maxCount);
			startActivityForResult(intent, 1001);
		}
	};
	
}
