package com.torvilor.weimai.widget.imageselect;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.torvilor.weimai.R;
import com.torvilor.weimai.activity.GalleryActivity;
import com.torvilor.weimai.activity.PreviewImageActivityV2;
import com.torvilor.weimai.dto.ItemImgDTO;
import com.torvilor.weimai.util.BitmapUtil;
import com.torvilor.weimai.util.DebugLog;
import com.torvilor.weimai.util.ToastUtils;

import android.widget.GridView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CertImageAdapter {

	/**
	 * Every path that adds, removes or displays images uses this list, and getImages returns this
	 * same object, so callers see and can change it directly.
	 */
	private List<ItemImgDTO> images = new ArrayList<ItemImgDTO>();

	private AbsListView listView;
	private GridView gridView;

	private Activity activity;
	private ImageAdapter adapter;
	private Dialog dialog;
	private ImageLoader imageLoader;

	private DisplayImageOptions displayOptions;

	/**
	 * Target of the latest camera capture: it is replaced on each camera tap and read back in
	 * onActivityResult for request 1000.
	 */
	private File cameraFile;

	/**
	 * Collects ids only for images dropped through the preview screen; the delete icon on a cell
	 * removes an image without recording it here.
	 */
	private List<Long> removedIds = new ArrayList<Long>();

	public CertImageAdapter(Activity activity, AbsListView listView) {
		this.activity = activity;
		this.listView = listView;
		init();
		this.listView.setAdapter(adapter);
	}

	public CertImageAdapter(Activity activity, GridView gridView) {
		this.activity = activity;
		this.gridView = gridView;
		init();
		this.gridView.setAdapter(adapter);
	}

	public CertImageAdapter(Activity activity, GridView gridView, boolean readOnly) {
		this(activity, gridView);
		this.readOnly = true;
	}

	/**
	 * Bound to the looper of the thread that builds this object; used to defer image loads until
	 * after getView has returned.
	 */
	private Handler handler = new Handler();

	/**
	 * When true, no add cell is counted or drawn and every delete icon stays hidden.
	 */
	private boolean readOnly = false;

	/**
	 * Scans linearly by img path and returns the first match or -1, so with duplicate paths the
	 * earliest index wins.
	 */
	private int indexOfImage(String image) {
		int index = -1;
		for (int i = 0; i < images.size(); i++) {
			if (images.get(i).getImg().equals(image)) {
				index = i;
				break;
			}
		}
		return index;
	}

	private void init() {
		imageLoader = ImageLoader.getInstance();
		initDialog();
		// Memory and disk caching are off, so each bind decodes the image again; RGB_565 uses two
		// bytes per pixel, and EXIF orientation is applied.
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_default_img)
				.showImageForEmptyUri(R.drawable.ic_default_img)
				.cacheInMemory(false).cacheOnDisk(false)
				.showImageOnFail(R.drawable.ic_default_img)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		adapter = new ImageAdapter();
	}

	private void initDialog() {
		dialog = new Dialog(activity, R.style.DefaultDialogTheme);
		dialog.setContentView(R.layout.view_select_img);
		dialog.getWindow().setWindowAnimations(R.style.MenuAnimation);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.findViewById(R.id.from_camera).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The camera writes into cameraFile through EXTRA_OUTPUT, and request code
						// 1000 routes the result back through onActivityResult.
						if (createImageFile()) {
							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							intent.putExtra(MediaStore.EXTRA_OUTPUT,
									Uri.fromFile(cameraFile));
							intent.putExtra("return-data", true);
							activity.startActivityForResult(intent, 1000);
						} else {
							dialog.dismiss();
							Toast.makeText(activity,
									R.string.sdcard_unavailable_error,
									Toast.LENGTH_LONG).show();
						}
					}
				});
		dialog.findViewById(R.id.from_local).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (Environment.MEDIA_MOUNTED.equals(Environment
								.getExternalStorageState())) {
							Intent intent = new Intent(activity,
									GalleryActivity.class);
							// Tells the gallery how many more images may be picked: with 3 images
							// max is 2, and it is clamped at 0 if the list holds more than five.
							int max = 5 - images.size();
							if (max < 0)
								max = 0;
							intent.putExtra("max", max);
							activity.startActivityForResult(intent, 1001);
						} else {
							dialog.dismiss();
							Toast.makeText(activity,
									R.string.sdcard_unavailable_error,
									Toast.LENGTH_LONG).show();
						}
					}
				});
		dialog.findViewById(R.id.from_video).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						Toast.makeText(activity, "请添加小视屏", Toast.LENGTH_LONG)
								.show();

					}
				});
		dialog.findViewById(R.id.cancel).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
	}

	/**
	 * Returns true only when external storage is mounted and a new empty .jpg, named by the
	 * current millisecond time, was created in a weimai folder at the storage root. On any other
	 * outcome it logs and returns false, and cameraFile may still be reassigned.
	 */
	private boolean createImageFile() {
		boolean result = Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
		if (result && cameraFile != null && cameraFile.exists()) {
			DebugLog.log("createImageFile true delete" + cameraFile.getName());
		}
		if (result) {
			String path = Environment.getExternalStorageDirectory()
					+ File.separator + "weimai";
			File folder = new File(path);
			if (!folder.exists()) {
				folder.mkdir();
			}
			cameraFile = new File(path, System.currentTimeMillis() + ".jpg");
			try {
				DebugLog.log("createImageFile true" + cameraFile.getName());
				return cameraFile.createNewFile();
			} catch (Exception e) {
				DebugLog.log("createImageFile error" + e.getMessage());
			}
		}
		DebugLog.log("createImageFile false");
		return false;
	}

	public List<ItemImgDTO> getImages() {
		return images;
	}

	/**
	 * Clears the list and then appends the given paths; removedIds is left untouched.
	 */
	public void setImages(List<String> urls) {
		images.clear();
		adapter.addImages(urls);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The preview returns the images to drop in remove_list; each one is removed from images
		// by equals and its id is recorded.
		if (requestCode == 1002) {
			ArrayList<ItemImgDTO> list = (ArrayList<ItemImgDTO>) data
					.getSerializableExtra("remove_list");
			if (list != null && list.size() > 0) {
				for (Object obj : list) {
					if (obj instanceof ItemImgDTO) {
						ItemImgDTO image = (ItemImgDTO) obj;
						images.remove(image);
						removedIds.add(image.getId());
					}
				}
				adapter.notifyDataSetChanged();
			}
		} else {
			switch (requestCode) {
			case 1000:
				// The dialog is closed whatever the result, and the captured file is added only on
				// RESULT_OK and only if it exists on disk.
				dialog.dismiss();
				if (resultCode == Activity.RESULT_OK) {
					if (cameraFile.exists()) {
						adapter.addImage(cameraFile.getPath());
					}
				}
				break;
			case 1001:
				dialog.dismiss();
				if (data != null) {
					if (resultCode == Activity.RESULT_OK) {
						// Paths picked in GalleryActivity are appended in the order they are
						// returned.
						ArrayList<String> files = data
								.getStringArrayListExtra("files");
						adapter.addImages(files);
					}
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Reads and writes the outer images list directly, so each change is followed by
	 * notifyDataSetChanged to redraw the view.
	 */
	class ImageAdapter extends BaseAdapter {

		public ItemImgDTO getImage(int i) {
			return images.get(i);
		}

		public void addImage(String path) {
			ItemImgDTO image = new ItemImgDTO();
			image.setImg(path);
			images.add(image);
			notifyDataSetChanged();
		}

		public void addImages(List<String> paths) {
			for (String path : paths) {
				ItemImgDTO image = new ItemImgDTO();
				image.setImg(path);
				images.add(image);
			}
			notifyDataSetChanged();
		}

		// 非只读且未满5张时多出一个添加按钮
		@Override
		public int getCount() {
			// For example, when not read-only, 0 images gives 1 (only the add cell), 3 gives 4,
			// and 5 or more gives the size; when read-only the count is always the image count.
			if (images == null || images.size() == 0) {
				if (readOnly)
					return 0;
				else
					return 1;
			} else if (images.size() >= 5)
				return images.size();
			else {
				if (readOnly)
					return images.size();
				else
					return images.size() + 1;
			}
		}

		@Override
		public Object getItem(int i) {
			return getImage(i);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A fresh view is inflated on every call and convertView is ignored, so listeners and
			// image targets never carry over from a recycled cell.
			View view = LayoutInflater.from(activity).inflate(
					R.layout.view_item_image2, parent, false);
			final ImageView addImage = (ImageView) view
					.findViewById(R.id.image_preview);
			ImageView removeImage = (ImageView) view
					.findViewById(R.id.image_delete);

			if (!readOnly) {
				if (position == images.size()) {// 最后一个添加图片按钮
					removeImage.setVisibility(View.GONE);
					addImage.setImageResource(R.drawable.ic_comment_photo);
					addImage.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// This cell only exists when fewer than five images were present at
							// bind time, so this check guards against the list filling before the
							// tap.
							int remindCount = 5 - images.size();

							if (remindCount == 0) {// 添加图片超出限制了
								ToastUtils.showToast(activity, 0, "图片不能超过5张");
							} else {// 添加图片
								dialog.show();
							}

						}
					});
					return view;
				} else {
					removeImage.setVisibility(View.VISIBLE);
				}
			} else {
				removeImage.setVisibility(View.GONE);
			}

			final String imageUrl = getImage(position).getImg();

			addImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity,
							PreviewImageActivityV2.class);
					// The index is looked up by path at click time rather than taken from
					// position, so it matches the list as it is when the tap happens.
					intent.putExtra("index", indexOfImage(imageUrl));
					intent.putExtra("images", (Serializable) images);
					activity.startActivityForResult(intent, 1002);
				}
			});

			removeImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removes by the position captured at bind time, then redraws, which rebinds
					// every cell with new positions.
					images.remove(position);
					notifyDataSetChanged();
				}
			});
			if (!imageUrl.startsWith("http://")) {// 文件夹图片
				// On the first display the original file is loaded; once it is loaded, the bitmap
				// is saved through BitmapUtil and that path is stored as wrapped, so later binds
				// load the saved file instead.
				if (TextUtils.isEmpty(getImage(position).getWrapped())) {
					imageLoader.displayImage(Uri.decode(Uri.fromFile(
							new File(getImage(position).getImg())).toString()),
							addImage, displayOptions, new ImageLoadingListener() {
								@Override
								public void onLoadingStarted(String imageUri,
										View view) {

								}

								@Override
								public void onLoadingFailed(String imageUri,
										View view, FailReason failReason) {

								}

								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {
									File file = BitmapUtil.saveBitmap(
											loadedImage, System
													.currentTimeMillis()
													+ ".jpg");
									// Uses the bind-time position, so it writes to whichever item
									// sits at that index when loading completes.
									getImage(position).setWrapped(
											file.getAbsolutePath());
								}

								@Override
								public void onLoadingCancelled(String imageUri,
										View view) {

								}
							});
				} else {
					// Posting starts the load on a later pass of the looper, after this view has
					// been returned to the list.
					handler.post(new Runnable() {
						@Override
						public void run() {
							imageLoader
									.displayImage(Uri.decode(Uri.fromFile(
											new File(getImage(position)
													.getWrapped())).toString()),
											addImage, displayOptions);
						}
					});
				}
			} else {
				handler.post(new Runnable() {// 显示服务器图
					@Override
					public void run() {
						imageLoader.displayImage(imageUrl, addImage,
								displayOptions);
					}
				});
			}
			return view;
		}
	}

	/**
	 * Appends paths without clearing the current images, unlike setImages.
	 */
	public void addImages(List<String> files) {
		adapter.addImages(files);
	}
}
