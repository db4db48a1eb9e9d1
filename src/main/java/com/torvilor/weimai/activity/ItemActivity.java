/*
 * Screen for creating a new item or editing an existing one. onCreate builds the form, an image
 * strip and a bottom dialog for choosing camera or gallery, and when an id extra is present it
 * requests the item, which ItemDetailCallback loads into the fields, variant rows and remote
 * thumbnails. Images from the camera or gallery come back through onActivityResult, are decoded
 * downsampled and rotated, then saved as local copies; the preview screen can hand back images to
 * remove. saveItem validates the form and calls ItemService create or update with saveCallback,
 * whose handler then opens the preview or success screen, or just finishes. The two image lists,
 * the deleted-id list and the container's views must stay in step: remote thumbnails sit first,
 * local copies next, and the selector button last.
 */
package com.torvilor.weimai.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvilor.weimai.R;
import com.torvilor.weimai.app.MessageHandler;
import com.torvilor.weimai.net.handler.StringResponseHandler;
import com.torvilor.weimai.net.params.RequestParams2;
import com.torvilor.weimai.dto.CategoryDTO;
import com.torvilor.weimai.dto.ItemDTO;
import com.torvilor.weimai.dto.ItemDetailDTO;
import com.torvilor.weimai.dto.ItemImgDTO;
import com.torvilor.weimai.dto.ItemDetailDTO;
import com.torvilor.weimai.service.CategoryService;
import com.torvilor.weimai.service.ItemService;
import com.torvilor.weimai.util.AppUtils;
import com.torvilor.weimai.util.BitmapUtil;
import com.torvilor.weimai.util.Constants;
import com.torvilor.weimai.util.HttpUtil;
import com.torvilor.weimai.util.ToastUtils;
import com.torvilor.weimai.util.UserPrefs;
import com.torvilor.weimai.widget.LoadingDialog;
import com.torvilor.weimai.widget.swipe.app.SwipeBackActivity;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.http.Header;

/**
 * 新建或编辑商品
 */
public class ItemActivity extends SwipeBackActivity {

	private static final String TAG = ItemActivity.class.getName();

	/**
	 * Square thumbnail side in pixels, set in onCreate to a quarter of the screen width minus 40;
	 * for example a 1080-wide screen gives (1080-40)/4 = 260.
	 */
	private int imageWidth, imageHeight;
	private EditText nameEdit, descEdit, priceEdit, fixedPriceEdit, stockEdit, freightEdit;
	private View priceLayer, fixedPriceLayer, stockLayer;
	private LinearLayout imageContainer, detailContainer;
	private ImageView imageSelectorButton, deleteButton;
	private Dialog imageSourceDialog;
	private TextView categoryText;
	/**
	 * Local JPEG copies written by addImageView, shown after the remote images; these are the
	 * files uploaded on save.
	 */
	private List<File> localImageFiles = new ArrayList<File>();
	/**
	 * Server images of an edited item, replaced as a whole by ItemDetailCallback; each thumbnail
	 * is tagged with its DTO so findViewWithTag and indexOf can locate it.
	 */
	private List<ItemImgDTO> remoteImages = new ArrayList<ItemImgDTO>();
	/**
	 * Ids of server images removed in the preview screen, sent only with updateItem.
	 */
	private List<Long> deletedImageIds = new ArrayList<Long>();
	/**
	 * 0 means a new item; any other value comes from the "id" extra and switches the screen to
	 * edit mode.
	 */
	private long itemId;
	/**
	 * One-shot flags set by the preview and share buttons before saveItem, then read and reset by
	 * ItemSaveCallback.
	 */
	private boolean previewAfterSave, shareAfterSave;

	private LoadingDialog loadingDialog;
	private ItemSaveCallback saveCallback;
	private ItemDetailCallback detailCallback;
	/**
	 * Output file handed to the camera app; request 1000 reads the picture back from it.
	 */
	private File cameraFile;
	/**
	 * Shared by the name, description and variant-type fields.
	 */
	private InputFilter textFilter;
	/**
	 * One instance watches every price field, including the price field of each variant row.
	 */
	private PriceTextWatcher priceWatcher;
	private AlertDialog.Builder deleteDialogBuilder;

	/**
	 * Appends one variant row and switches the form to variant mode by hiding the single price,
	 * reference price and stock fields; saveItem reads the rows back in child order. Zero or empty
	 * arguments leave a field blank, so an empty row is made with (0, "", 0, 0, 0).
	 */
	@SuppressLint("InflateParams")
	private void addDetailRow(long id, String type, double price, double fixedPrice, int stock) {
		detailContainer.setVisibility(View.VISIBLE);
		priceLayer.setVisibility(View.GONE);
		fixedPriceLayer.setVisibility(View.GONE);
		stockLayer.setVisibility(View.GONE);
		final RelativeLayout row = (RelativeLayout) getLayoutInflater().inflate(R.layout.view_item_detail, null);
		
		((EditText) row.findViewById(R.id.item_detail_price_text)).addTextChangedListener(priceWatcher);
		
		// Only positive ids are written into the row's id view; saveItem sends an id only when
		// that view is non-empty, which marks the row as an existing variant rather than a new
		// one.
		if (id > 0) {
			((TextView)row.findViewById(R.id.item_detail_id)).setText(String.valueOf(id));
		}
		
		((EditText) row.findViewById(R.id.item_detail_text)).setFilters(new InputFilter[] { new InputFilter.LengthFilter(20),
						textFilter });

		// Type text is HTML-unescaped before editing, as the name and description are in
		// ItemDetailCallback.
		if (!TextUtils.isEmpty(type)) {
			((EditText) row.findViewById(R.id.item_detail_text)).setText(StringEscapeUtils.unescapeHtml4(type));
		}

		// Prices of 0 or below leave the field empty instead of showing a formatted zero; the same
		// holds for reference price and stock below.
		if (price > 0) {
			((EditText) row.findViewById(R.id.item_detail_price_text)).setText(AppUtils.formatPrice(price));
		}

		if (fixedPrice > 0) {
			((EditText) row.findViewById(R.id.item_detail_fixed_price)).setText(AppUtils.formatPrice(fixedPrice));
		}

		if (stock > 0) {
			((EditText) row.findViewById(R.id.item_detail_stock_text)).setText(String.valueOf(stock));
		}

		detailContainer.addView(row);

		row.findViewById(R.id.item_delete_detail).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Removing the last row returns the form to single-price mode, restoring the three
				// fields the first row hid.
				detailContainer.removeView(row);
				if (detailContainer.getChildCount() == 0) {
					detailContainer.setVisibility(View.GONE);
					priceLayer.setVisibility(View.VISIBLE);
					fixedPriceLayer.setVisibility(View.VISIBLE);
					stockLayer.setVisibility(View.VISIBLE);
				}
			}
		});

		row.findViewById(R.id.item_detail_text).requestFocus();
	}

	/** 保存商品 */
	private void saveItem(View v) {
		// Moves focus to the pressed button, away from the field being edited, before any text is
		// read.
		v.requestFocus();
		
		// The container always holds the selector button, so more than one child means at least
		// one image. Every child must carry a tag: the selector holds a string, remote thumbnails
		// their ItemImgDTO and local ones their saved File; a local thumbnail whose copy could not
		// be written has no tag and blocks the save.
		if (imageContainer.getChildCount() > 1) {
			for (int index = 0; index < imageContainer.getChildCount(); index++) {
				if (imageContainer.getChildAt(index).getTag() == null) {
					Toast.makeText(getApplicationContext(), getString(R.string.image_save_error), Toast.LENGTH_LONG).show();
					return;
				}
			}
		} else {
			Toast.makeText(getApplicationContext(), "至少也得有个商品图片吧，亲!", Toast.LENGTH_LONG).show();
			return;
		}

		String name = nameEdit.getText().toString(), desc = descEdit.getText().toString(), price = priceEdit.getText().toString(), fixedPrice= fixedPriceEdit.getText().toString(), stock = stockEdit
				.getText().toString(), freight = freightEdit.getText().toString();

		// Blank or whitespace-only names and descriptions are rejected; the untrimmed text is what
		// gets sent.
		if (TextUtils.isEmpty(name) || TextUtils.isEmpty(name.trim())) {
			Toast.makeText(getApplicationContext(), "请填写商品名称", Toast.LENGTH_LONG).show();
			return;
		}

		if (TextUtils.isEmpty(desc) || TextUtils.isEmpty(desc.trim())) {
			Toast.makeText(getApplicationContext(), "请填写商品描述", Toast.LENGTH_LONG).show();
			return;
		}

		// Freight may be 0 but not empty or negative.
		if (TextUtils.isEmpty(freight) || Double.parseDouble(freight) < 0) {
			Toast.makeText(getApplicationContext(), "请正确填写运费", Toast.LENGTH_LONG).show();
			return;
		}

		// The tag holds the chosen category id, set by request 1006 or by ItemDetailCallback.
		if (categoryText.getTag() == null) {
			Toast.makeText(getApplicationContext(), "请选择商品分类", Toast.LENGTH_LONG).show();
			return;
		}

		int detailSize = detailContainer.getChildCount();

		// Without variant rows the single fields are required: both prices at least 0.01 and stock
		// a non-negative number as AppUtils.isNumeric accepts it.
		if (detailSize == 0) {
			if (TextUtils.isEmpty(price)) {
				Toast.makeText(getApplicationContext(), "请填写商品价格", Toast.LENGTH_LONG).show();
				return;
			} else if (Double.parseDouble(price) < 0.01) {
				Toast.makeText(getApplicationContext(), "请正确填写微卖价格", Toast.LENGTH_LONG).show();
				return;
			}
			
			if (TextUtils.isEmpty(fixedPrice)) {
				Toast.makeText(getApplicationContext(), "请正确填写参考价格", Toast.LENGTH_LONG).show();
				return;
			} else if (Double.parseDouble(fixedPrice) < 0.01) {
				Toast.makeText(getApplicationContext(), "请正确填写参考价格", Toast.LENGTH_LONG).show();
				return;
			}
			
			if (TextUtils.isEmpty(stock)) {
				Toast.makeText(getApplicationContext(), "请输入库存值", Toast.LENGTH_LONG).show();
				return;
			} else if (!AppUtils.isNumeric(stock) || Integer.parseInt(stock) < 0) {
				Toast.makeText(getApplicationContext(), "请正确填写库存值", Toast.LENGTH_LONG).show();
				return;
			}

			// Creation sends only the local files; an update also sends the ids of removed server
			// images. The null before the file list stands for no variants.
			if (itemId == 0) {
				ItemService.createItem(saveCallback, UserPrefs.getUserId(), UserPrefs.getUserToken(), name, desc, price, fixedPrice, stock, freight, String.valueOf(categoryText.getTag()), null, localImageFiles, null, 0);
			} else {
				ItemService.updateItem(saveCallback, UserPrefs.getUserId(), UserPrefs.getUserToken(), itemId, name, desc , price, fixedPrice, stock, freight, String.valueOf(categoryText.getTag()), null, localImageFiles, deletedImageIds, null, 0);
			}

			// The dialog stays up until saveCallback dismisses it on success or error.
			loadingDialog.show();
		} else {
			// Each row becomes one ItemDetailDTO; the first invalid row stops the save with a
			// toast and nothing is sent. The single price, reference price and stock strings are
			// still passed along as they stand, without the checks of the other branch.
			View detailRow;
			String detailType;
			List<ItemDetailDTO> items = new ArrayList<ItemDetailDTO>();
			ItemDetailDTO item;

			for (int i = 0; i < detailSize; i++) {
				item = new ItemDetailDTO();
				detailRow = detailContainer.getChildAt(i);
				
				// A non-empty id marks a variant that came from the server.
				String id = ((TextView) detailRow.findViewById(R.id.item_detail_id)).getText().toString().trim();
				if (!TextUtils.isEmpty(id)) {
					item.setId(id);
				}
				
				detailType = ((EditText) detailRow.findViewById(R.id.item_detail_text)).getText().toString().trim();
				if (TextUtils.isEmpty(detailType)) {
					Toast.makeText(getApplicationContext(), "请填写商品型号", Toast.LENGTH_LONG).show();
					return;
				} else {
					item.setType(detailType);
				}
				
				String detailPrice = ((EditText) detailRow.findViewById(R.id.item_detail_price_text)).getText().toString().trim();
				if (TextUtils.isEmpty(detailPrice)) {
					Toast.makeText(getApplicationContext(), "请填写商品价格", Toast.LENGTH_LONG).show();
					return;
				} else if (Double.parseDouble(detailPrice) < 0.01) {
					Toast.makeText(getApplicationContext(), "请正确填写商品价格", Toast.LENGTH_LONG).show();
					return;
				} else {
					item.setPrice(Double.parseDouble(detailPrice));
				}

				String detailFixedPrice = ((EditText) detailRow.findViewById(R.id.item_detail_fixed_price)).getText().toString().trim();
				if (TextUtils.isEmpty(detailFixedPrice)) {
					Toast.makeText(getApplicationContext(), "请填写商品参考价格", Toast.LENGTH_LONG).show();
					return;
				} else if (Double.parseDouble(detailFixedPrice) < 0.01) {
					Toast.makeText(getApplicationContext(), "请正确填写商品参考价格", Toast.LENGTH_LONG).show();
					return;
				} else {
					item.setFixedPrice(Double.parseDouble(detailFixedPrice));
				}
				
				String detailStock = ((EditText) detailRow.findViewById(R.id.item_detail_stock_text)).getText().toString().trim();
				if (TextUtils.isEmpty(detailStock)) {
					Toast.makeText(getApplicationContext(), "请输入库存值", Toast.LENGTH_LONG).show();
					return;
				} else if (!AppUtils.isNumeric(detailStock) || Integer.parseInt(detailStock) < 0) {
					Toast.makeText(getApplicationContext(), "请正确填写库存值", Toast.LENGTH_LONG).show();
					return;
				} else {
					item.setStock(Integer.parseInt(detailStock));
				}

				items.add(item);
			}

			// Same calls as the single-price branch, but carrying the collected variant list.
			if (itemId == 0) {
				ItemService.createItem(saveCallback, UserPrefs.getUserId(), UserPrefs.getUserToken(), name, desc, price, fixedPrice, stock, freight, String.valueOf(categoryText.getTag()), items, localImageFiles, null, 0);
			} else {
				ItemService.updateItem(saveCallback, UserPrefs.getUserId(), UserPrefs.getUserToken(), itemId, name, desc, price, fixedPrice, stock, freight, String.valueOf(categoryText.getTag()), items, localImageFiles, deletedImageIds, null, 0);
			}

			loadingDialog.show();
		}

	}

	/** 生成照片对应的ImageView */
	private void addImageView(LinearLayout.LayoutParams lp, Bitmap bitmap, BitmapFactory.Options o, ImagePreviewClickListener listener,
			String path) {
		// Decodes the file with the options the caller prepared (sample size set, bounds-only
		// off), rotates it by the angle BitmapUtil.getImageRotation gives for the path, shows it
		// and saves the rotated bitmap as a timestamp-named JPEG. Any Throwable, out-of-memory
		// included, is only logged.
		try {
			bitmap = BitmapFactory.decodeFile(path, o);
			ImageView imageView = new ImageView(getApplicationContext());
			Matrix matrix = new Matrix();
			matrix.postRotate(BitmapUtil.getImageRotation(path));
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			imageView.setImageBitmap(bitmap);
			imageView.setScaleType(ScaleType.CENTER_CROP);
			imageView.setLayoutParams(lp);
			// Inserting at remote count plus local count puts the thumbnail after every existing
			// image and just before the selector; with 2 remote and 1 local the new view goes to
			// index 3 and the selector shifts from 3 to 4. The count is taken before this file
			// joins localImageFiles.
			imageContainer.addView(imageView, localImageFiles.size() + remoteImages.size());
			imageView.setOnClickListener(listener);
			File file = BitmapUtil.saveBitmap(bitmap, System.currentTimeMillis() + ".jpg");
			// Only when the copy was written does the image join the upload list and get its File
			// tag, which saveItem checks and the preview listener uses to find its index.
			if (file != null) {
				localImageFiles.add(file);
				imageView.setTag(file);
			}
		} catch (Throwable e) {
			Log.e(TAG, "createImageView error", e);
		}
	}

	/** 生成照片文件 */
	private boolean createCameraFile() {
		// Returns true only with mounted external storage and a newly created file in the weimai
		// folder. Any earlier capture file is deleted first; thumbnails use the copies written by
		// addImageView, not this file.
		boolean mExternalStorageAvailable = "mounted".equals(Environment.getExternalStorageState());
		if (mExternalStorageAvailable && cameraFile != null && cameraFile.exists()) {
			cameraFile.delete();
		}
		if (mExternalStorageAvailable) {
			String robotImagePath = Environment.getExternalStorageDirectory() + File.separator + "weimai";
			File file = new File(robotImagePath);
			if (!file.exists()) {
				file.mkdir();
			}
			try {
				cameraFile = new File(file, System.currentTimeMillis() + ".jpg");
				// createNewFile returns false when the name already exists, and this method then
				// returns false too.
				return cameraFile.createNewFile();
			} catch (Exception e) {
				Log.e(TAG, "createImageFile error", e);
			}
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1002 is the preview screen returning the images chosen for removal, as File or
		// ItemImgDTO objects matched to thumbnails by tag. Removed server images are kept in
		// deletedImageIds for the next update, and the selector is shown again because the count
		// has dropped.
		if (requestCode == 1002) {
			@SuppressWarnings("unchecked")
			ArrayList<Object> removeList = (ArrayList<Object>) data.getSerializableExtra("remove_list");
			if (removeList != null && removeList.size() > 0) {
				for (Object object : removeList) {
					if (object instanceof File) {
						File file = (File) object;
						View view = imageContainer.findViewWithTag(file);
						if (view != null) {
							imageContainer.removeView(view);
							localImageFiles.remove(file);
						}
					} 

					if (object instanceof ItemImgDTO) {
						ItemImgDTO image = (ItemImgDTO) object;
						View view = imageContainer.findViewWithTag(image);
						if (view != null) {
							imageContainer.removeView(view);
							remoteImages.remove(image);
							deletedImageIds.add(image.getId());
						}
					}

				}
				imageContainer.findViewWithTag("image_selector").setVisibility(View.VISIBLE);
			}
			return;
		}
		
		// Request 1006 carries the chosen category; the 1000, 1001 and default branch handles new
		// images.
		switch (requestCode) {
		case 1006:
			if (data != null) {
				CategoryDTO category = (CategoryDTO) data.getSerializableExtra("category");
				categoryText.setText(category.getName());
				categoryText.setTag(category.getId());
			}
			break;
		case 1000:
		case 1001:
		default:
			ImagePreviewClickListener listener = new ImagePreviewClickListener();
			// Same square size and 10-pixel margins as the selector button.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(imageWidth, imageHeight);
			lp.setMargins(10, 10, 10, 10);
			BitmapFactory.Options o;
			Bitmap bitmap;
			switch (requestCode) {
			case 1000:
				// The first decode reads only the bounds; the sample size for a 420 by 420 target
				// is set from them before addImageView decodes the pixels.
				o = new BitmapFactory.Options();
				o.inJustDecodeBounds = true;
				bitmap = BitmapFactory.decodeFile(Uri.fromFile(cameraFile).getPath(), o);
				o.inSampleSize = BitmapUtil.calculateSampleSize(o, 420, 420);
				o.inJustDecodeBounds = false;
				addImageView(lp, bitmap, o, listener, Uri.fromFile(cameraFile).getPath());
				break;
			case 1001:
				if (data != null) {
					// The gallery returns file paths, each handled the same way as the camera
					// file.
					ArrayList<String> paths = data.getStringArrayListExtra("files");
					for (int i = 0; i < paths.size(); i++) {
						o = new BitmapFactory.Options();
						o.inJustDecodeBounds = true;
						bitmap = BitmapFactory.decodeFile(paths.get(i), o);
						o.inSampleSize = BitmapUtil.calculateSampleSize(o, 420, 420);
						o.inJustDecodeBounds = false;
						addImageView(lp, bitmap, o, listener, paths.get(i));
					}
				} else {
					return;
				}
				break;
			default:
				break;
			}
			// The selector disappears once nine local copies exist; the gallery itself is limited
			// through its max extra.
			if (localImageFiles.size() >= 9) {
				imageContainer.findViewWithTag("image_selector").setVisibility(View.GONE);
			}
			// The source dialog stays open while the camera or gallery runs and is closed here.
			imageSourceDialog.dismiss();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_item);

		setTitleText("新增商品");
		itemId = getIntent().getLongExtra("id", 0);

		TextView previewButton = (TextView) findViewById(R.id.title_right_button);
		// In edit mode the title button saves and then opens the preview; in create mode it only
		// saves.
		if (itemId != 0) {
			previewButton.setText("预览");
			previewButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					previewAfterSave = true;
					saveItem(v);
				}
			});
		} else {
			previewButton.setText(R.string.save);
			previewButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					saveItem(v);
				}
			});
		}
		
		saveCallback = new ItemSaveCallback();
		detailCallback = new ItemDetailCallback();

		priceLayer = findViewById(R.id.item_price_layer);
		fixedPriceLayer = findViewById(R.id.item_fixed_price_layer);
		stockLayer = findViewById(R.id.item_stock_layer);

		nameEdit = (EditText) findViewById(R.id.item_name_text);
		descEdit = (EditText) findViewById(R.id.item_desc_text);
		priceEdit = (EditText) findViewById(R.id.item_price_text);
		fixedPriceEdit = (EditText) findViewById(R.id.item_fixed_price_text);
		stockEdit = (EditText) findViewById(R.id.item_stock_text);
		freightEdit = (EditText) findViewById(R.id.item_freight_text);
		
		// Runs on each edit of the name, description and variant-type fields. Line breaks are
		// checked first: if the inserted text has one, only line breaks are removed and the other
		// patterns are skipped, so pasting "a\n#b" gives "a#b". Otherwise the listed punctuation
		// is stripped, and text with any character in the third pattern's ranges is dropped whole.
		// Returning null accepts the text unchanged.
		textFilter = new InputFilter() {

			Pattern p = Pattern.compile("\r|\n");
			Pattern p2 = Pattern.compile("[@#$%^&*()+=|{}`]");
			Pattern p3 = Pattern
					.compile(
							"[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",
							Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				Matcher m = p.matcher(source);

				if (m.find())
					return source.subSequence(start, end).toString().replaceAll("\r|\n", "");

				m = p2.matcher(source);
				if (m.find())
					return source.subSequence(start, end).toString().replaceAll(
							"[@#$%^&*()+=|{}`]", "");

				m = p3.matcher(source);
				if (m.find())
					return "";

				return null;
			}

		};
		
		priceWatcher = new PriceTextWatcher();
		
		// The same watcher limits price, reference price and freight to two decimals.
		priceEdit.addTextChangedListener(priceWatcher);
		fixedPriceEdit.addTextChangedListener(priceWatcher);
		freightEdit.addTextChangedListener(priceWatcher);

		// LengthFilter runs before textFilter, so the length limit is applied to the raw input.
		nameEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(60), textFilter });
		descEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(1000), textFilter });

		// Not cancellable, so the user cannot dismiss it while a save or delete request runs.
		loadingDialog = new LoadingDialog(this, 1, true);
		loadingDialog.setCancelable(false);
		loadingDialog.setCanceledOnTouchOutside(false);

		// Bottom-anchored dialog offering camera, gallery and cancel.
		imageSourceDialog = new Dialog(this, R.style.DefaultDialogTheme);
		imageSourceDialog.setContentView(R.layout.view_select_img);
		imageSourceDialog.getWindow().setWindowAnimations(R.style.MenuAnimation);
		imageSourceDialog.getWindow().setGravity(Gravity.BOTTOM);
		imageSourceDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		imageSourceDialog.findViewById(R.id.from_camera).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The camera writes its full picture into cameraFile; if no file could be created
				// it is not launched.
				if (createCameraFile()) {
					Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
					getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
					startActivityForResult(getImageByCamera, 1000);
				} else {
					imageSourceDialog.dismiss();
					Toast.makeText(ItemActivity.this, R.string.sdcard_unavailable_error, Toast.LENGTH_LONG).show();
				}
			}
		});

		imageSourceDialog.findViewById(R.id.from_local).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if ("mounted".equals(Environment.getExternalStorageState())) {
					Intent intent = new Intent(getApplicationContext(), GalleryActivity.class);
					// The gallery may return at most the free slots; 3 local and 2 remote leave
					// 9-3-2 = 4, and a negative result is sent as 0.
					int max = 9 - localImageFiles.size() - remoteImages.size();
					intent.putExtra("max", max < 0 ? 0 : max);
					startActivityForResult(intent, 1001);
				} else {
					imageSourceDialog.dismiss();
					Toast.makeText(ItemActivity.this, R.string.sdcard_unavailable_error, Toast.LENGTH_LONG).show();
				}
			}
		});

		imageSourceDialog.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				imageSourceDialog.dismiss();
			}
		});

		// Four thumbnails fit across the screen after 40 pixels of padding.
		int width = AppUtils.getScreenWidth(AppUtils.getContext()) - 40;
		imageHeight = imageWidth = width / 4;
		LinearLayout.LayoutParams lp;

		HorizontalScrollView imageScrollView = (HorizontalScrollView) findViewById(R.id.item_imgs_view);
		// Container built in code; the selector is its first child and stays last as images are
		// inserted ahead of it.
		imageContainer = new LinearLayout(getApplicationContext());
		imageSelectorButton = new ImageView(getApplicationContext());
		lp = new LinearLayout.LayoutParams(imageWidth, imageHeight);
		lp.setMargins(10, 10, 10, 10);
		imageSelectorButton.setLayoutParams(lp);
		imageSelectorButton.setBackgroundResource(R.drawable.bg_select_img);
		// The string tag lets later code find the selector with findViewWithTag to hide or show
		// it.
		imageSelectorButton.setTag("image_selector");
		imageContainer.addView(imageSelectorButton);
		imageScrollView.addView(imageContainer);
		imageSelectorButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				imageSourceDialog.show();
			}
		});

		findViewById(R.id.title_left_button).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		categoryText = (TextView) findViewById(R.id.item_category_text);
		categoryText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(ItemActivity.this, CategoryActivity.class), 1006);
			}
		});

		detailContainer = (LinearLayout) findViewById(R.id.item_detail);
		// The first variant row carries over the single price, reference price and stock already
		// typed; an empty or negative stock becomes "0", which addDetailRow leaves blank. Later
		// rows start empty.
		findViewById(R.id.item_style).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (detailContainer.getChildCount() == 0) {
					String price = priceEdit.getText().toString(), fixedPrice = fixedPriceEdit.getText().toString(), stock = stockEdit.getText().toString();
					if (TextUtils.isEmpty(stock) || Integer.parseInt(stock) < 0) {
						stock = "0";
					}
					addDetailRow(0, "", TextUtils.isEmpty(price) ? 0 : Double.parseDouble(price), TextUtils.isEmpty(fixedPrice) ? 0 : Double.parseDouble(fixedPrice), Integer.parseInt(stock));
				} else {
					addDetailRow(0, "", 0, 0, 0);
				}

			}
		});

		findViewById(R.id.item_save_layer).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				saveItem(v);
			}
		});

		findViewById(R.id.item_save).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				saveItem(v);
			}
		});

		findViewById(R.id.item_share).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				shareAfterSave = true;
				saveItem(v);
			}
		});
		
		// Deletion posts the user id, token and item id; on success it broadcasts the app event
		// with marker 4 and this item id and closes, and on failure it only removes the spinner.
		deleteDialogBuilder = new AlertDialog.Builder(this).setTitle("删除").setMessage("您确定要删除这个商品吗？")
				.setPositiveButton("是", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(final DialogInterface dialog, int which) {
						loadingDialog.show();
						RequestParams2 params = new RequestParams2();
						params.put("id", UserPrefs.getUserId());
						params.put("token", UserPrefs.getUserToken());
						params.put("itemid", String.valueOf(itemId));
						HttpUtil.postMall("s/shop/delitem.json", params, new StringResponseHandler() {
							
							@Override
							public void onSuccess(int statusCode, Header[] headers, String responseString) {
								loadingDialog.dismiss();
								Intent intent = new Intent();
								intent.setAction("com.torvilor.weimai.action.appevent");
								intent.putExtra("itemId", String.valueOf(itemId));
								sendBroadcast(intent.putExtra(Constants.Marker.class.getName(), 4));
								finish();
							}
							
							@Override
							public void onFailure(int statusCode, Header[] headers, String responseString, Throwable error) {
								loadingDialog.dismiss();
							}
						});
					}
				}).setNegativeButton("否", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		
		deleteButton = (ImageView) findViewById(R.id.item_delete);
		deleteButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				deleteDialogBuilder.show();
			}
		});

		// Edit mode loads the item and shows the delete button and the edit bar; create mode shows
		// only the save bar.
		if (itemId != 0) {
			setTitleText("编辑商品");
			findViewById(R.id.custom_loading).setVisibility(View.VISIBLE); 
			ItemService.getItemDetail(detailCallback, UserPrefs.getUserId(), UserPrefs.getUserToken(), itemId);
			deleteButton.setVisibility(View.VISIBLE);
			findViewById(R.id.item_edit_layer).setVisibility(View.VISIBLE);
			findViewById(R.id.item_save_layer).setVisibility(View.GONE);
		} else {
			findViewById(R.id.item_edit_layer).setVisibility(View.GONE);
			findViewById(R.id.item_save_layer).setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Receives the ItemDTO from getItemDetail in msg.obj and fills the whole form from it.
	 */
	public class ItemDetailCallback extends MessageHandler {

		@Override
		public void onMessageReceived(Message msg) {
			ItemDTO item= (ItemDTO) msg.obj;
			nameEdit.setText(StringEscapeUtils.unescapeHtml4(item.getItemname()));
			nameEdit.setSelection(nameEdit.getText().length());
			descEdit.setText(StringEscapeUtils.unescapeHtml4(item.getDescription()));
			// A negative price, stock or freight leaves that field empty; a reference price of 0
			// or below shows the sale price instead.
			if (item.getPrice() >= 0) {
				priceEdit.setText(AppUtils.formatPrice(item.getPrice()));
			}
			if (item.getFixedPrice() > 0) {
				fixedPriceEdit.setText(AppUtils.formatPrice(item.getFixedPrice()));
			} else {
				fixedPriceEdit.setText(AppUtils.formatPrice(item.getPrice()));
			}
			if (item.getStock() >= 0) {
				stockEdit.setText(String.valueOf(item.getStock()));
			}
			
			if (item.getFreight() >= 0) {
				freightEdit.setText(AppUtils.formatPrice(item.getFreight()));
			}
			
			// The category is looked up locally by id; an unknown id falls back to the
			// uncategorised label with tag "1".
			CategoryDTO category = CategoryService.getCategoryById(item.getCategoryId());
			if (category != null) {
				categoryText.setText(category.getName());
				categoryText.setTag(category.getId());
			} else {
				categoryText.setText("未分类");
				categoryText.setTag("1");
			}
			
			List<ItemDetailDTO> details = item.getDetails();

			if (details != null && details.size() > 0) {
				for (ItemDetailDTO detail : details) {
					// A non-numeric variant id turns into -1, which addDetailRow does not show, so
					// that row is later saved without an id.
					addDetailRow(NumberUtils.toLong(detail.getId(),-1), detail.getType(), detail.getPrice(), detail.getFixedPrice(), detail.getStock());
				}
			}

			// The list is replaced, so indexes used by the preview listener follow the server
			// order.
			remoteImages = item.getImgs() != null ? item.getImgs() : new ArrayList<ItemImgDTO>();
			if (remoteImages != null && remoteImages.size() > 0) {
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(imageWidth, imageHeight);
				lp.setMargins(10, 10, 10, 10);
				ImagePreviewClickListener clickListener = new ImagePreviewClickListener();
				// Walking backwards and inserting each at index 0 keeps server order: for [A, B,
				// C] the container becomes [C, sel], then [B, C, sel], then [A, B, C, sel].
				for (int i = remoteImages.size() - 1; i >= 0; i--) {
					ItemImgDTO image = remoteImages.get(i);
					ImageView imageView = new ImageView(getApplicationContext());
					// The placeholder shows until ImageLoader fills the view from the URL.
					imageView.setImageResource(R.drawable.ic_default_img);
					imageView.setScaleType(ScaleType.CENTER_CROP);
					imageView.setLayoutParams(lp);
					imageContainer.addView(imageView, 0);
					imageView.setOnClickListener(clickListener);
					String url = image.getImg();
					imageView.setTag(image);
					ImageLoader.getInstance().displayImage(url, imageView);
				}
			}
			if (remoteImages.size() >= 9) {
				imageContainer.findViewWithTag("image_selector").setVisibility(View.GONE);
			}
			
			final ScrollView scrollView = (ScrollView) findViewById(R.id.item_scroll_view);
			// Posted so the scroll runs after the new rows and images are laid out, returning the
			// view to the top.
			scrollView.post(new Runnable() {
				
				@Override
				public void run() {
					scrollView.fullScroll(ScrollView.FOCUS_UP);
				}
			});
			findViewById(R.id.custom_loading).setVisibility(View.GONE);
		}

		@Override
		public void onMessageError(Message msg) {
			// The spinner is hidden and the toast shown only when interceptLogout returns true.
			if (interceptLogout(ItemActivity.this, msg)) {
				findViewById(R.id.custom_loading).setVisibility(View.GONE);
				ToastUtils.showToast(getApplicationContext(), R.drawable.ic_toast_failed,
						getResources().getString(R.string.network_error));
			}
		}
	}
	
	/**
	 * Result handler for createItem and updateItem, shared by every save button; what follows a
	 * success depends on itemId and the two flags.
	 */
	public class ItemSaveCallback extends MessageHandler {

		@Override
		public void onMessageReceived(Message msg) {
			loadingDialog.dismiss();
			// A result arriving after the screen has started finishing starts nothing.
			if (!isFinishing()) {
				// Preview applies only to an existing item: the same intent is restarted and the
				// preview opened above it before this instance finishes, so going back from the
				// preview lands on a freshly loaded editor.
				if (itemId != 0 && previewAfterSave) {
					previewAfterSave = false;
					// 图片已随商品保存：预览下面换成重新加载的编辑页，再次保存时不重复上传
					startActivity(getIntent());
					Intent intent = new Intent(getApplicationContext(), ItemPreviewWebActivity.class);
					intent.putExtra("itemId", itemId);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
					finish();
				} else {
					Intent jump = null;
					// A new item or a share request leads to the success screen, built from the
					// saved ItemDTO in msg.obj; source 4 is added only for new items.
					if (itemId == 0 || shareAfterSave) {
						shareAfterSave = false;
						jump = new Intent(getApplicationContext(), SuccessActivityV2.class);
						if (itemId == 0) {
							jump.putExtra("source", 4);
						}
						
						ItemDTO item = (ItemDTO) msg.obj;
						jump.putExtra("type", 1);
						jump.putExtra("itemId", String.valueOf(item.getId()));
						jump.putExtra("itemName", item.getItemname());
						jump.putExtra("shareUrl", AppUtils.getItemUrl(item.getId()));

						// With variants, the price passed is that of the first variant after
						// sorting by ItemDetailDTO's own ordering; otherwise the item price.
						if (item.getDetails() != null && item.getDetails().size() > 0) {
							Collections.sort(item.getDetails());
							jump.putExtra("itemPrice", String.valueOf(item.getDetails().get(0).getPrice()));
						} else {
							jump.putExtra("itemPrice", String.valueOf(item.getPrice()));
						}
						
						List<ItemImgDTO> images = item.getImgs();
						if (images != null && images.size() > 0) {
							jump.putExtra("itemImg", images.get(0).getImg());
						}
						jump.putExtra("desc", item.getDescription());
					}
					// Every success outside preview broadcasts marker 5 before any success screen
					// opens and this screen closes.
					Intent intent = new Intent();
					intent.setAction("com.torvilor.weimai.action.appevent");
					sendBroadcast(intent.putExtra(Constants.Marker.class.getName(), 5));
					if (jump != null) {
						startActivity(jump);
					}
					finish();
				}
			}
		}

		@Override
		public void onMessageError(Message msg) {
			// The network toast appears only while the screen is open and interceptLogout returns
			// true.
			loadingDialog.dismiss();
			if (!isFinishing()) {
				if (interceptLogout(ItemActivity.this, msg)) {
					ToastUtils.showToast(ItemActivity.this, R.drawable.ic_toast_failed,
							getResources().getString(R.string.network_error));
				}
			}
		}

	}

	/**
	 * Opens the preview on the tapped thumbnail, treating remote and local images as one sequence:
	 * remote first, then locals offset by the remote count. With 2 remote and 3 local, tapping the
	 * second local gives index 1+2 = 3 of 5. A thumbnail missing from its list, or without a tag,
	 * opens nothing; removals come back as request 1002.
	 */
	class ImagePreviewClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getApplicationContext(), PreviewImageActivityV2.class);
			Object object = v.getTag();
			int index = 0;
			if (object != null) {
				if (object instanceof ItemImgDTO) {
					ItemImgDTO item = (ItemImgDTO) object;
					index = remoteImages.indexOf(item);
					if (index < 0) {
						return;
					}
				}
				if (object instanceof File) {
					File file = (File) object;
					index = localImageFiles.indexOf(file);
					if (index < 0) {
						return;
					}
					index += remoteImages.size();
				}
				intent.putExtra("index", index);
				intent.putExtra("totle", localImageFiles.size() + remoteImages.size());
				intent.putExtra("image_path", (Serializable) localImageFiles);
				intent.putExtra("image_url", (Serializable) remoteImages);
				startActivityForResult(intent, 1002);
				overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
			}
		}

	}
	
	/**
	 * Keeps at most two digits after the first dot by deleting the last character whenever the
	 * part after it is longer.
	 */
	class PriceTextWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		/** 价格最多保留两位小数 */
		@Override
		public void afterTextChanged(Editable s) { 
			// Deleting from s calls afterTextChanged again, so longer input shrinks step by step:
			// "1.2345" becomes "1.234", then "1.23", which passes. The character removed is always
			// the last one, wherever the new digit was typed.
			String[] check = s.toString().split("\\.");
			if (check != null && check.length > 1) {
				if (check[1].length() > 2) {
					s.delete(s.length() - 1, s.length());
				}
			}
		}

	}

}
