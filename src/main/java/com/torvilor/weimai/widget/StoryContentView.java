/*
 * A ListView that edits a story as an ordered list of StoryItemData rows, each holding text and
 * optionally an image path or URL. setup must run first: it builds the image options, seeds one
 * empty row and attaches ItemAdapter. Touching a row's editor stores its index and view in
 * editingIndex and currentEditView. addImages then uses these to split text at the cursor and
 * insert images. EditTextWatcher writes typed text back into items by the row's tag, and deleting
 * an image runs clearImage, which merges the row with the next one.
 */
package com.torvilor.weimai.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.torvilor.weimai.R;
import com.torvilor.weimai.activity.StoryActivity;
import com.torvilor.weimai.model.StoryItemData;
import com.torvilor.weimai.util.AppUtils;
import com.torvilor.weimai.util.DensityUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Silences the lint warning for the touch listener set in getView, which returns false without
 * calling performClick.
 */
@SuppressLint("ClickableViewAccessibility")
public class StoryContentView extends ListView {

	/**
	 * Editor last touched; it is null until a touch or setCurrentEditContentView, and addImages
	 * reads it directly, so one of these must happen first.
	 */
	private EditContentView currentEditView;

	/**
	 * Row index read from the touched editor's tag on ACTION_DOWN; it starts at 0.
	 */
	private int editingIndex;

	/**
	 * The adapter reads this list directly, so every change must be followed by
	 * notifyDataSetChanged.
	 */
	private List<StoryItemData> items = new ArrayList<StoryItemData>();

	private com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions;

	private com.nostra13.universalimageloader.core.ImageLoader imageLoader;

	private StoryActivity activity;

	private ItemAdapter adapter;

	/**
	 * Each constructor casts the context to StoryActivity, so inflating this view under any other
	 * context throws ClassCastException.
	 */
	public StoryContentView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		activity = (StoryActivity) context;
	}

	public StoryContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		activity = (StoryActivity) context;
	}

	public StoryContentView(StoryActivity context) {
		super(context);
		activity = context;
	}

	/**
	 * Wraps one non-empty path in a list; a null or empty path is ignored.
	 */
	public void addImagePath(String path) {
		if (!TextUtils.isEmpty(path)) {
			List<String> pathList = new ArrayList<String>();
			pathList.add(path);
			addImages(pathList);
		}
	}

	public void addImages(List<String> image) {
		if (image == null || image.size() == 0) {
			return;
		}

		boolean addNew = false;
		List<StoryItemData> news = new ArrayList<StoryItemData>();
		String currentContent = currentEditView.getText().toString();
		// The cursor is before the end of the text, so the text is split there.
		if (currentContent.length() > currentEditView.getSelectionEnd()) {
			// Cursor is inside the text: split it and put the images between both halves
			addNew = false;
			// Example: text "abcdef" with the selection ending at 3 and images p, q. The edited
			// row becomes "abc" with p, q becomes an image-only row, and a text-only row "def"
			// follows.
			String firstText = currentContent.substring(0, currentEditView
					.getSelectionEnd());
			String lastText = currentContent.substring(currentEditView
					.getSelectionEnd(), currentContent.length());
			for (int i = 0; i < image.size(); ++i) {
				if (i == 0) {
					items.get(editingIndex).setText(firstText);
					items.get(editingIndex).setImage(image.get(i));
				} else {
					news.add(new StoryItemData("", image.get(i)));
				}
			}
			news.add(new StoryItemData(lastText, ""));
		} else {
			// The cursor is at the end. The first image fills the last row's image slot if it is
			// empty, and the rest become new image-only rows, because the last row now holds an
			// image.
			addNew = true;
			for (int i = 0; i < image.size(); ++i) {
				if (TextUtils.isEmpty(items.get(items.size() - 1).getImage())) {
					items.get(items.size() - 1).setImage(image.get(i));
				} else {
					news.add(new StoryItemData("", image.get(i)));
				}
			}
		}
		// With a nonzero editingIndex the new rows are inserted at that index. Otherwise they are
		// appended, and a cursor-at-end insert also adds a trailing blank row so an editor follows
		// the images.
		if (editingIndex > 0) {
			items.addAll(editingIndex, news);
		} else {
			items.addAll(news);
			if (addNew) {
				items.add(new StoryItemData("", ""));
			}
		}
		adapter.notifyDataSetChanged();
	}

	public EditContentView getCurrentEditContentView() {
		return currentEditView;
	}

	/**
	 * Counts every row holding any image, local or remote.
	 */
	public int getExistImageCount() {
		int imageCount = 0;
		for (StoryItemData item : items) {
			if (!TextUtils.isEmpty(item.getImage())) {
				imageCount++;
			}
		}
		return imageCount;
	}

	/**
	 * Counts only rows whose image does not start with "http", which excludes both http and https
	 * addresses.
	 */
	public int getFileImageCount() {
		int imageCount = 0;
		for (StoryItemData item : items) {
			if (!TextUtils.isEmpty(item.getImage())) {
				if (!item.getImage().startsWith("http")) {
					imageCount++;
				}
			}
		}
		return imageCount;
	}

	/**
	 * Returns the live backing list, so edits by the caller affect the adapter.
	 */
	public List<StoryItemData> getItems() {
		return items;
	}

	public void setCurrentEditContentView(EditContentView currentEditContentView) {
		this.currentEditView = currentEditContentView;
	}

	/**
	 * Images are cached in memory only and decoded as RGB_565, half the memory of ARGB_8888. One
	 * placeholder covers loading, empty and failed images.
	 */
	public void setup() {
		imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();

		displayOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_default_img)
				.showImageForEmptyUri(R.drawable.ic_default_img)
				.showImageOnFail(R.drawable.ic_default_img)
				.cacheInMemory(true).cacheOnDisc(false)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.build();

		items.add(new StoryItemData("", ""));
		adapter = new ItemAdapter();
		setAdapter(adapter);
		// Minimum height is the screen height minus 44dp.
		setMinimumHeight(AppUtils.getScreenHeight(activity) - DensityUtil.dpToPx(activity, 44.0F));
	}

	/**
	 * Reads the editor's Integer tag on each change, so after the view is recycled the text still
	 * goes to the row it currently shows.
	 */
	class EditTextWatcher implements TextWatcher {

		private EditContentView editView;

		public EditTextWatcher(EditContentView view) {
			editView = view;
		}

		@Override
		public void afterTextChanged(Editable s) {
			int index = (Integer) editView.getTag();
			StoryItemData item = items.get(index);
			// Skips the write when the text is unchanged, as when getView's setText fires the
			// watcher.
			if (!s.toString().equals(item.getText())) {
				item.setText(s.toString());
				items.set(index, item);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	}

	/**
	 * Caches a row's two child views so findViewById runs only when a row is inflated.
	 */
	static class ViewHolder {
		EditContentView editText;
		DeletableImageView imageView;
	}

	class ItemAdapter extends BaseAdapter {

		/**
		 * Example: row A has text "x" and an image, and row B has text "y" and image p. A loses
		 * its image, then takes text "xy" and image p, and B is removed.
		 */
		private void clearImage(int position) {
			StoryItemData item = items.get(position);
			item.setImage("");
			if (TextUtils.isEmpty(item.getText())) {
				items.remove(position);
			} else {
				items.set(position, item);
			}
			if (position + 1 < items.size()) {
				StoryItemData nextItem = items.get(position + 1);
				if (!TextUtils.isEmpty(nextItem.getText())) {
					item.setText(item.getText().toString()
							+ nextItem.getText().toString());
					if (!TextUtils.isEmpty(nextItem.getImage())) {
						item.setImage(nextItem.getImage());
					}
				} else {
					item.setImage(nextItem.getImage());
				}
				if (!TextUtils.isEmpty(nextItem.getImage())
						|| !TextUtils.isEmpty(nextItem.getText())) {
					items.remove(position + 1);
				}
			}
			notifyDataSetChanged();
		}

		/**
		 * Hides the image, shows the editor with the given minimum height, and puts the cursor at
		 * the end of the text.
		 */
		private void bindText(ViewHolder viewHolder, String text, int height) {
			viewHolder.imageView.setVisibility(View.GONE);
			viewHolder.editText.setVisibility(View.VISIBLE);
			viewHolder.editText.setMinHeight(height);
			viewHolder.editText.setText(text);
			viewHolder.editText.setSelection(viewHolder.editText.getText()
					.toString().length());
		}

		@Override
		public int getViewTypeCount() {
			// One view type, because every row holds both the editor and the image widget.
			return 1;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final StoryItemData item = (StoryItemData) getItem(position);
			ViewHolder viewHolder;
			if (null == convertView) {
				final LayoutInflater inflater = LayoutInflater
						.from(activity);
				convertView = inflater.inflate(R.layout.story_item_layout,
						parent, false);
				viewHolder = new ViewHolder();
				viewHolder.editText = (EditContentView) convertView
						.findViewById(R.id.artical_text);
				viewHolder.imageView = (DeletableImageView) convertView
						.findViewById(R.id.artical_image);
				// The tag is set on inflation and again on reuse, so the watcher and the touch
				// listener always read the row currently bound.
				viewHolder.editText.setTag(position);
				viewHolder.editText.addTextChangedListener(new EditTextWatcher(
						viewHolder.editText));
				viewHolder.editText.setOnTouchListener(new OnTouchListener() {

					@Override
					public boolean onTouch(final View v, MotionEvent event) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							editingIndex = (Integer) v.getTag();
							currentEditView = (EditContentView) v;
							break;
						case MotionEvent.ACTION_UP:
							// position here is the one captured when the row was inflated. For a
							// lone row, the activity is notified after 100 ms, then after 300 ms
							// the list scrolls by the view's Y and the editor takes focus.
							if (position == 0 && getCount() == 1) {
								postDelayed(new Runnable() {

									@Override
									public void run() {
										activity.onEditTouched();
									}
								}, 100);

								postDelayed(new Runnable() {

									@Override
									public void run() {
										smoothScrollByOffset((int) v.getY());
										v.requestFocus();
									}
								}, 300);
							}
							break;
						}
						// Returning false lets the editor still handle the touch for cursor
						// placement and the keyboard.
						return false;
					}
				});
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
				viewHolder.editText.setTag(position);
			}
			viewHolder.editText.setText(item.getText());
			// The placeholder hint appears only while the story has a single row.
			if (items.size() > 1) {
				viewHolder.editText.setHint("");
			} else {
				viewHolder.editText.setHint("在微卖里，您售卖的不仅仅是一件商品、一次服务、一段经历，更是它背后的故事。把故事写下来，分享出去，告诉大家您和它之间的故事......");
			}

			// A lone row is given the full list height, so the whole area can be tapped to type.
			if (position == 0 && getCount() == 1) {
				bindText(viewHolder, item.getText(), getHeight());
			} else {
				bindText(viewHolder, item.getText(), 0);
			}

			if (TextUtils.isEmpty(item.getImage())) {
				viewHolder.imageView.setVisibility(View.GONE);
			} else {
				final DeletableImageView imageView = viewHolder.imageView;
				imageView.getDeleteImageView().setOnClickListener(
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								imageView.setVisibility(View.GONE);
								clearImage(position);
							}
						});
				String imageUrl;
				if (item.getImage().startsWith("http://")) {
					imageUrl = item.getImage();
				} else {
					imageUrl = Uri.decode(Uri.fromFile(
							new File(item.getImage())).toString());
				}

				// Loads at a 750x400 target size. The image view becomes visible only on success,
				// since bindText hid it; local bitmaps are also stored on the row.
				imageLoader.loadImage(imageUrl, new com.nostra13.universalimageloader.core.assist.ImageSize(750, 400),
						displayOptions,
						new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {

							@Override
							public void onLoadingComplete(String imageUri, View view,
									Bitmap loadedImage) {
								imageView.getImageView().setImageBitmap(loadedImage);
								imageView.setVisibility(View.VISIBLE);
								if (!item.getImage().startsWith("http://")) {
									item.setBitmap(loadedImage);
								}
							}

							@Override
							public void onLoadingCancelled(String imageUri, View view) {
							}

							@Override
							public void onLoadingFailed(String imageUri, View view,
									com.nostra13.universalimageloader.core.assist.FailReason failReason) {
							}

							@Override
							public void onLoadingStarted(String imageUri, View view) {
							}
						});
			}
			return convertView;
		}
	}
}
