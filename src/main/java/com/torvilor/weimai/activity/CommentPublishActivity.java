/*
 * Lets a user write a text review of an order, attach up to five photos from the camera or a
 * gallery screen, preview or remove them, and then post the review. The order arrives as an intent
 * extra in onCreate, and imageList is the one list shared by the grid adapter, the preview screen
 * and the upload chain. initViews and initPickDialog have to run before any click or activity
 * result arrives, because they create the adapter and the dialogs those handlers use. On commit,
 * photos are uploaded one at a time in list order, and each returned URL is stored on its entry.
 * The URLs are then joined with "|" and sent along with the comment.
 */
package com.torvilor.weimai.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvilor.weimai.R;
import com.torvilor.weimai.dialog.CustomDialog;
import com.torvilor.weimai.dialog.LoadingDialog;
import com.torvilor.weimai.dto.ItemImgDTO;
import com.torvilor.weimai.dto.v4.Order;
import com.torvilor.weimai.net.acc.CommentAddAcc;
import com.torvilor.weimai.net.acc.UploadImageAcc;
import com.torvilor.weimai.net.http.WeimaiHttpResponseHandler;
import com.torvilor.weimai.net.requestparams.AddCommentParams;
import com.torvilor.weimai.net.requestparams.UploadImageParams;
import com.torvilor.weimai.net.result.BaseApiResult;
import com.torvilor.weimai.net.result.CommonApiResult;
import com.torvilor.weimai.net.result.FairyApiResult;
import com.torvilor.weimai.ui.BaseActivity;
import com.torvilor.weimai.util.BitmapUtil;
import com.torvilor.weimai.util.DebugLog;
import com.torvilor.weimai.util.ToastUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class CommentPublishActivity extends BaseActivity implements OnClickListener {
	protected EditText commentEdit;
	protected Order order;
	protected GridView picGrid;
	protected CommentPublishActivity.ImageGridAdapter imageAdapter;
	protected TextView pickTitle;
	protected LoadingDialog loadingDialog;
	private Dialog pickDialog;
	/**
	 * Target file for the current camera capture; it is set by createImageFile and read when
	 * request 1000 returns.
	 */
	private File cameraFile;
	protected ImageView productImage;
	protected ImageLoader imageLoader;
	protected DisplayImageOptions options;
	/**
	 * Each entry holds the local path (img), the URL returned by the upload (url), and the path of
	 * a re-saved copy used for display (wrapped).
	 */
	protected List<ItemImgDTO> imageList = new ArrayList<ItemImgDTO>();
	/**
	 * Main-thread handler that grid binds use to post image display calls.
	 */
	protected Handler handler = new Handler();
	protected GridView extraGrid;

	/**
	 * Linear search by local path that returns the first match, so duplicate paths resolve to the
	 * earliest index, or -1 when the path is absent.
	 */
	private int indexOfImage(String url) {
		for (int i = 0; i < imageList.size(); i++) {
			if (imageList.get(i).getImg().equals(url)) {
				return i;
			}
		}

		return -1;
	}

	public void initViews() {
		View backBtn = findViewById(R.id.title_left_button);
		backBtn.setVisibility(View.VISIBLE);

		// The back button goes through the same confirmation as the system back key in
		// onBackPressed.
		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showExitConfirm();
			}
		});

		loadingDialog = new LoadingDialog(this);
		commentEdit = (EditText) findViewById(R.id.comment_content);
		picGrid = (GridView) findViewById(R.id.grid_comment_pic);
		productImage = (ImageView) findViewById(R.id.commnet_product_img);

		imageLoader = ImageLoader.getInstance();
		// Memory and disk caching are off, so each bind decodes the file again; RGB_565 uses two
		// bytes per pixel instead of four for ARGB_8888.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_default_img)
				.showImageForEmptyUri(R.drawable.ic_default_img)
				.cacheInMemory(false).cacheOnDisk(false)
				.showImageOnFail(R.drawable.ic_default_img).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		imageAdapter = new ImageGridAdapter();
		picGrid.setAdapter(imageAdapter);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// submitComment dereferences order without a check, so the launching intent must carry
		// ORDER_INFO.
		order = (Order) getIntent().getSerializableExtra("ORDER_INFO");
	}


	public void showExitConfirm(){
		// Only the positive button finishes the activity; dismissing the dialog leaves the user on
		// this screen.
		CustomDialog dialog = new CustomDialog.CustomDialogBuilder(this)
				.setMessage("remove")
				.setDescription("亲，评价还未完成，你确定要离开？")
				.setPositiveButton(
						R.string.button_ok,
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
							}

						}, Color.parseColor("#18b4f0"))
				.create();
		dialog.show();
	}
	

	/**
	 * Hook for subclasses, empty here; it runs after oid, pid, order type and type are set and
	 * before imgs is added, so an override can change those fields.
	 */
	public void customizeParams(AddCommentParams params) {

	}

	/**
	 * Bottom-anchored, full-width chooser; pickTitle is kept so onClick can show the remaining
	 * photo count before showing the dialog.
	 */
	protected void initPickDialog() {
		pickDialog = new Dialog(this, R.style.DefaultDialogTheme);
		pickDialog.setContentView(R.layout.view_select_img2);

		pickDialog.getWindow().setWindowAnimations(R.style.MenuAnimation);
		pickDialog.getWindow().setGravity(Gravity.BOTTOM);
		pickDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		pickTitle = (TextView) pickDialog.findViewById(R.id.from_title);

		// 相机
		pickDialog.findViewById(R.id.from_camera).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The camera is launched only after a target file exists, because the
						// capture is written to that file's URI and read back under request code
						// 1000.
						if (createImageFile()) {
							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							intent.putExtra(MediaStore.EXTRA_OUTPUT,
									Uri.fromFile(cameraFile));

							startActivityForResult(intent, 1000);
						} else {
							pickDialog.dismiss();
							Toast.makeText(CommentPublishActivity.this,
									R.string.sdcard_unavailable_error,
									Toast.LENGTH_LONG).show();
						}
					}
				});

		// 本地图片
		pickDialog.findViewById(R.id.from_local).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (Environment.MEDIA_MOUNTED.equals(Environment
								.getExternalStorageState())) {

							Intent intent = new Intent(getApplicationContext(),
									GalleryActivity.class);
							// For example, with 3 photos already attached the gallery may return 2
							// more; a negative remainder is clamped to 0.
							int max = 5 - imageList.size();
							intent.putExtra("max", max < 0 ? 0 : max);
							startActivityForResult(intent, 1001);
						} else {
							pickDialog.dismiss();
							Toast.makeText(CommentPublishActivity.this,
									R.string.sdcard_unavailable_error,
									Toast.LENGTH_LONG).show();
						}
					}
				});

		pickDialog.findViewById(R.id.cancel).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						pickDialog.dismiss();
					}
				});
	}

	/**
	 * Returns false when external storage is not mounted, when a file with the same millisecond
	 * name already exists, or when creation throws, for instance because the folder could not be
	 * made.
	 */
	private boolean createImageFile() {
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			String folder = Environment.getExternalStorageDirectory()
					+ File.separator + "weimai";
			File dir = new File(folder);

			if (!dir.exists()) {
				dir.mkdir();
			}
			cameraFile = new File(dir, System.currentTimeMillis() + ".jpg");
			try {
				return cameraFile.createNewFile();
			} catch (Exception e) {
			}
		}

		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled camera or gallery results return early, and request 1002 always returns, so
		// updateGridVisibility only runs after photos have been added.
		switch (requestCode) {
		case 1000:
			pickDialog.dismiss();
			if (resultCode == RESULT_OK) {
				if (cameraFile.exists()) {
					imageAdapter.addImage(cameraFile.getPath());
				}
			} else {
				return;
			}
			break;

		case 1001:
			pickDialog.dismiss();
			if (data != null && resultCode == RESULT_OK) {
				ArrayList<String> imagePaths = data
						.getStringArrayListExtra("files");
				// The gallery screen returns the chosen paths under "files", and each one is
				// appended to the end of imageList.
				imageAdapter.addImages(imagePaths);
			} else {
				return;
			}

			break;

		// The preview screen returns the entries the user deleted; each one is removed from
		// imageList by ItemImgDTO equality.
		case 1002:
			// delete
			@SuppressWarnings("unchecked")
			ArrayList<Object> removes = (ArrayList<Object>) data
					.getSerializableExtra("remove_list");

			if (removes != null && removes.size() > 0) {
				for (Object object : removes) {
					if (object instanceof ItemImgDTO) {
						ItemImgDTO dto = (ItemImgDTO) object;
						imageList.remove(dto);
					}
				}

				imageAdapter.notifyDataSetChanged();
			}
			return;
		}
		updateGridVisibility();
	}

	@Override
	public void onBackPressed() {
		showExitConfirm();
	}

	protected void updateGridVisibility() {
		// Hides the grid when there are no photos, so an empty grid takes no space.
		if (imageList.size() <= 0) {
			picGrid.setVisibility(View.GONE);
		} else {
			picGrid.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.comment_commit:
			// With photos attached, the loading dialog stays up until the last upload succeeds or
			// any upload fails. Without photos, the empty string is passed, which submitComment
			// treats as no images.
			if (imageList != null && imageList.size() > 0) {
				loadingDialog.show();
				uploadImage(0);
			} else {
				submitComment("");
			}
			break;
		case R.id.commnet_photo_fr:
			// Shows the remaining allowance; for example, 2 attached photos give 3.
			pickTitle
					.setText(String.format("亲，您还可上传%d张图片",
							5 - imageList.size()));
			pickDialog.show();
			break;
		}
	}

	/**
	 * Chains uploads through callbacks instead of a loop. Each success stores its URL and starts
	 * index + 1, and the last one triggers the submit. A failure stops the chain and submits
	 * nothing. A later commit restarts at index 0 and uploads every photo again.
	 */
	private void uploadImage(final int index) {
		ItemImgDTO dto = imageList.get(index);
		UploadImageParams params = new UploadImageParams();
		params.setImgPath(dto.getImg());
		WeimaiHttpResponseHandler handler = new WeimaiHttpResponseHandler() {

			public void handleSuccess(CommonApiResult<String> result) {
				if (result.getData() != null) {
					String url = result.getData();
					ItemImgDTO dto = imageList.get(index);
					dto.setUrl(url);
					int size = imageList.size();

					// For example, with three photos the success at index 2 builds
					// "url0|url1|url2" from the stored URLs.
					if (size - 1 == index) {
						StringBuilder builder = new StringBuilder();
						for (int i = 0; i < size; i++) {
							builder.append(imageList.get(i).getUrl());

							if (i != size - 1) {
								builder.append("|");
							}
						}

						loadingDialog.dismiss();
						submitComment(builder.toString());
					} else {
						uploadImage(index + 1);
					}
				}
			}

			public void handleFailure(int code, CommonApiResult<String> result) {
				ToastUtils.showToast(CommentPublishActivity.this,
						0, "上传图片失败");
				loadingDialog.dismiss();
				DebugLog.log("777777     image failed");
			}

			@SuppressWarnings("unchecked")
			@Override
			public void onFailure(int code, BaseApiResult result) {
				// The base callbacks receive BaseApiResult; these casts assume the upload call
				// delivers a CommonApiResult of String.
				handleFailure(code, (CommonApiResult<String>) result);
			}

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(BaseApiResult result) {
				handleSuccess((CommonApiResult<String>) result);
			}
		};

		new UploadImageAcc(params, handler).access();
	}

	private void submitComment(String imgs) {
		AddCommentParams params = new AddCommentParams();
		String content = commentEdit.getText().toString();
		// An empty text box leaves the comment field unset rather than sending an empty string.
		if (StringUtils.isNotEmpty(content)) {
			params.setComment(content);
		}

		params.setOid(String.valueOf(order.getId()));
		// The product id is parsed as an int, so a non-numeric productId throws
		// NumberFormatException here.
		params.setPid(Integer.parseInt(order.getProductId()));
		params.setOrder_type(order.getOrderType());
		params.setType(1);
		customizeParams(params);
		if (StringUtils.isNotEmpty(imgs)) {
			params.setImgs(imgs);
		}

		WeimaiHttpResponseHandler handler = new WeimaiHttpResponseHandler() {

			// On success the same order is handed to the thank-you screen, and this screen
			// finishes so back does not return to the form.
			public void handleSuccess(FairyApiResult result) {
				Intent intent = new Intent(CommentPublishActivity.this,
						ThankForCommentActivity.class);
				intent.putExtra("ORDER_INFO", order);
				startActivity(intent);
				finish();
			}

			public void handleFailure(int code, FairyApiResult result) {
				ToastUtils.showToast(CommentPublishActivity.this,
						0, "添加评论失败");
			}

			@Override
			public void onFailure(int code, BaseApiResult result) {
				handleFailure(code, (FairyApiResult) result);
			}

			@Override
			public void onSuccess(BaseApiResult result) {
				handleSuccess((FairyApiResult) result);
			}
		};
		new CommentAddAcc(params, handler).access();
	}

	/**
	 * Binds directly over the activity's imageList; every add calls notifyDataSetChanged so the
	 * grid rereads the list.
	 */
	class ImageGridAdapter extends BaseAdapter {

		public ItemImgDTO getImageAt(int index) {
			return imageList.get(index);
		}

		public void addImage(String imagePath) {
			ItemImgDTO dto = new ItemImgDTO();
			dto.setImg(imagePath);
			imageList.add(dto);
			notifyDataSetChanged();
		}

		public void addImages(List<String> imagePaths) {
			for (String path : imagePaths) {
				ItemImgDTO dto = new ItemImgDTO();
				dto.setImg(path);
				imageList.add(dto);
			}

			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			if (imageList == null || imageList.size() == 0) {
				return 0;
			} else if (imageList.size() >= 5) {
				return imageList.size();
			} else {
				return imageList.size();
			}
		}

		@Override
		public Object getItem(int position) {
			return getImageAt(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Inflates a fresh view on every bind and ignores convertView.
			convertView = LayoutInflater.from(CommentPublishActivity.this)
					.inflate(R.layout.view_item_image2, parent, false);

			final ImageView image = (ImageView) convertView
					.findViewById(R.id.image_preview);
			ImageView delete = (ImageView) convertView
					.findViewById(R.id.image_delete);

			// A position equal to the list length is drawn as the add tile, which opens the
			// picker.
			if (position == imageList.size()) {
				image.setImageResource(R.drawable.ic_add_my_item_v2);

				image.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						pickDialog.show();
					}
				});
			} else {
				final String image_url = getImageAt(position).getImg();
				image.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						 Intent intent = new Intent(CommentPublishActivity.this,
						 PreviewImageActivityV2.class);
						 // The index is looked up by path at click time, not taken from position,
						 // and the whole list is sent to the preview screen, which reports
						 // removals back under request 1002.
						 intent.putExtra("index", indexOfImage(image_url));
						 intent.putExtra("images", (Serializable) imageList);
					 startActivityForResult(intent, 1002);
					}
				});

				delete.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Removes by the position captured at bind time; notifyDataSetChanged
						// rebinds the tiles so later taps use updated positions.
						imageList.remove(position);
						notifyDataSetChanged();
						updateGridVisibility();
					}
				});

				if (!image_url.startsWith("http://")) {
					// On the first bind the local file is loaded and the decoded bitmap is saved
					// to a new file whose path is recorded in wrapped. Later binds display that
					// saved copy instead of the original file.
					if(TextUtils.isEmpty(getImageAt(position).getWrapped())){
						imageLoader.displayImage(Uri.decode(Uri.fromFile(new File(getImageAt(position).getImg())).toString()), image, options, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
							
							@Override
							public void onLoadingCancelled(String imageUri, View view) {}
							@Override
							public void onLoadingStarted(String imageUri, View view) {}
							@Override
							public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {}
							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								// The copy is named by the current millisecond time; BitmapUtil
								// decides its folder.
								File fs = BitmapUtil.saveBitmap(loadedImage, System.currentTimeMillis()+".jpg");
								ImageGridAdapter.this.getImageAt(position).setWrapped(fs.getAbsolutePath());
							}
						});
					}else{
						handler.post(new Runnable() {
							@Override
							public void run() {
								imageLoader
								.displayImage(Uri.decode(Uri
										.fromFile(
												new File(ImageGridAdapter.this.getImageAt(position).getWrapped()))
										.toString()),
										image, options);
							}
						});
					}
				} else {
					handler.post(new Runnable() {
						@Override
						public void run() {
							imageLoader.displayImage(image_url, image, options);
						}
					});

				}
			}
			return convertView;
		}
	}
}
