/*
 * Lets a seller create a new item or edit an existing one by collecting name, price, stock,
 * freight, category, description, style variants and up to nine images, then sending them through
 * ItemService. onCreate reads the "id" extra. A nonzero id starts an item detail load and a story
 * load, whose callbacks fill the form and the shared images, details and stories lists. A zero id
 * may instead prefill the form from an "item_config" extra. The description, style, category,
 * gallery, camera and preview screens report back through onActivityResult by request code and
 * update the same fields, raising the changed flag that the cancel button checks. submit validates
 * the form and issues a create or update, and PublishCallback then saves any stories against the
 * returned item, closes the screen and broadcasts an app event.
 */
package com.torvilor.weimai.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvilor.weimai.R;
import com.torvilor.weimai.app.MessageHandler;
import com.torvilor.weimai.dto.CategoryDTO;
import com.torvilor.weimai.dto.ItemConfigDTO;
import com.torvilor.weimai.dto.ItemDTO;
import com.torvilor.weimai.dto.ItemDetailDTO;
import com.torvilor.weimai.dto.ItemImgDTO;
import com.torvilor.weimai.dto.StoryItemDTO;
import com.torvilor.weimai.service.CategoryService;
import com.torvilor.weimai.service.ItemService;
import com.torvilor.weimai.service.StoryService;
import com.torvilor.weimai.util.AppUtils;
import com.torvilor.weimai.util.BitmapUtil;
import com.torvilor.weimai.util.Constants;
import com.torvilor.weimai.util.ToastUtils;
import com.torvilor.weimai.util.UserPrefs;
import com.torvilor.weimai.widget.LoadingDialog;
import com.torvilor.weimai.widget.swipe.app.SwipeBackActivity;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.math.NumberUtils;

/**
 * The ViewHolder warning is suppressed because getView inflates a new cell on every call instead
 * of reusing convertView.
 */
@SuppressLint({ "ViewHolder", "InflateParams" })
public class ItemActivityV2 extends SwipeBackActivity {

    private final static String TAG = ItemActivityV2.class.getName();
    // Description text, set from the loaded item, from an item_config extra or from the
    // description screen's result, and sent with create or update.
    private String desc;
    // Overwritten in submit from the category view's tag just before the request is built, so the
    // tag is what is actually sent.
    private int categoryId;
    // Replaced wholesale by StoryLoadCallback or a 1016 result; PublishCallback saves each entry
    // against the published item's id.
    private List<StoryItemDTO> stories = new ArrayList<StoryItemDTO>();
    // Style variants; when non-empty, the price and stock rows are hidden and submit sends these
    // details with a null stock instead of a single price and stock.
    private List<ItemDetailDTO> details = new ArrayList<ItemDetailDTO>();
    private TextView styleView;
    private LinearLayout priceLayout;
    private LinearLayout stockLayout;

    // Zero means a new item and selects createItem in submit; any other value selects updateItem.
    // It is read from an int extra and widened.
    private Long itemId;
    private ItemDTO item;
    private LoadingDialog loadingDialog;
    private ItemLoadCallback itemCallback = new ItemLoadCallback();
    private StoryLoadCallback storyCallback = new StoryLoadCallback();
    private EditText nameEdit;
    private EditText priceEdit;
    private EditText stockEdit;
    private EditText freightEdit;
    private TextView descView;
    private TextView categoryView;
    private LinearLayout categoryLayer;
    private GridView imageGrid;

    // Story ids deleted after a successful publish, but only when the stories list is non-empty.
    public List<Long> pendingIds = new ArrayList<Long>();
    // Created with the activity, so its posted image displays run later on the main thread.
    private Handler handler = new Handler();

    private List<ItemImgDTO> images = new ArrayList<ItemImgDTO>();
    // Ids of images removed in the preview screen, passed to updateItem so the server can drop
    // them.
    private List<Long> removedIds = new ArrayList<Long>();
    private ImageGridAdapter imageAdapter;
    private ImageLoader imageLoader;
    private DisplayImageOptions imageOptions;

    // Bottom sheet built once in showImageSourceDialog and shown by the grid's add cell; camera
    // and gallery results dismiss it.
    private Dialog selectDialog;
    // Target file for the camera capture, replaced on each launch after the previous one is
    // deleted.
    private File cameraFile;
    // Raised by name edits and by gallery, story, description and style results; when true, the
    // cancel button asks for confirmation before finishing.
    private boolean changed;
    private CategoryDTO category;
    private LinearLayout containerLayout;
    // Attached to nameEdit in initViews.
    private ChangeWatcher changeWatcher = new ChangeWatcher();

    private PublishCallback publishCallback = new PublishCallback();
    private StoryAddCallback storyAddCallback = new StoryAddCallback();
    private InputFilter nameFilter;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Preview results (1002) are handled ahead of the switch and whatever the result code is,
        // reading the "remove_list" extra.
        if (requestCode == 1002) {
            ArrayList<ItemImgDTO> removes = (ArrayList<ItemImgDTO>) data.getSerializableExtra("remove_list");
            if (removes != null && removes.size() > 0) {
                // Each removed image is dropped from images by equality and its id is recorded;
                // for example, deleting two server images in preview adds both of their ids to
                // removedIds.
                for (Object o : removes) {
                    if (o instanceof ItemImgDTO) {
                        ItemImgDTO img = (ItemImgDTO) o;
                        images.remove(img);
                        removedIds.add(img.getId());
                    }
                }
                imageAdapter.notifyDataSetChanged();
            }
        } else {
            switch (requestCode) {
                case 1000:
                    selectDialog.dismiss();
                    // createCameraFile has already created an empty file, so exists() alone would
                    // be true even after a cancelled capture; RESULT_OK is what confirms a photo
                    // was taken.
                    if (RESULT_OK == resultCode && cameraFile.exists()) {
                        imageAdapter.addImage(cameraFile.getPath());
                    }
                    break;
                case 1001:
                    selectDialog.dismiss();
                    if (null != data && RESULT_OK == resultCode) {
                        // The gallery returns a list of local paths under "files", and all of them
                        // are appended as new grid entries.
                        ArrayList<String> mFiles = data.getStringArrayListExtra("files");
                        imageAdapter.addImages(mFiles);
                        changed = true;
                    }
                    break;
                case 1006:
                    if (null != data) {
                        // The picked category's id goes into the view's tag, which submit later
                        // reads as the category id.
                        CategoryDTO categoryDto = (CategoryDTO) data.getSerializableExtra("category");
                        categoryView.setText(categoryDto.getName());
                        categoryView.setTag(categoryDto.getId());
                    }
                    break;
                case 1016:
                    if (RESULT_OK == resultCode) {
                        changed = true;
                        // A 1016 result replaces the whole story list that PublishCallback will
                        // save.
                        stories = (List<StoryItemDTO>) data.getSerializableExtra("stories");
                    }
                    break;
                case 1017:
                    if (RESULT_OK == resultCode) {
                        changed = true;
                        // The label is not updated here; onResume runs after this result and shows
                        // the new text through updateDescText.
                        desc = data.getStringExtra("desc");
                        categoryId = data.getIntExtra("categoryId", 0);
                    }
                    break;
                case 1018:
                    if (RESULT_OK == resultCode) {
                        changed = true;
                        details = (List<ItemDetailDTO>) data.getSerializableExtra("details");
                        // The same visibility rule as ItemLoadCallback: one or more variants hide
                        // the single price and stock rows, which submit then treats as the variant
                        // path.
                        if (details != null && details.size() > 0) {
                            priceLayout.setVisibility(View.GONE);
                            stockLayout.setVisibility(View.GONE);
                        } else {
                            priceLayout.setVisibility(View.VISIBLE);
                            stockLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    // Linear search on the img string that returns the first match, or -1 if none; it gives the
    // preview screen its starting index.
    private int indexOfImage(String url) {
        for (int i = 0; i < images.size(); i++) {
            if (images.get(i).getImg().equals(url))
                return i;
        }
        return -1;
    }

    // Looks up the form views, installs the name filters and wires the description, style and
    // category rows to their sub-screens.
    private void initViews() {
        // Strips line breaks, special symbols and emoji from the item name
        nameFilter = new InputFilter() {

            // At most one rule is applied per input chunk, tested in order: newline, symbol,
            // emoji. For example, pasting "a#\nb" matches the newline rule first and yields "a#b".
            Pattern symbolPattern = Pattern.compile("[@#$%^&*()+=|{}`]");
            Pattern emojiPattern = Pattern.compile("[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27ff]",
                    Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
            Pattern newlinePattern = Pattern.compile("\r|\n");

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (newlinePattern.matcher(source).find()) {
                    // Only the newly inserted span start..end is rewritten; returning that string
                    // replaces the input, for example "ab\ncd" becomes "abcd".
                    return source.subSequence(start, end).toString().replaceAll("\r|\n", "");
                } else if (symbolPattern.matcher(source).find()) {
                    return source.subSequence(start, end).toString().replaceAll("[@#$%^&*()+=|{}`]", "");
                } else if (emojiPattern.matcher(source).find()) {
                    // An emoji match rejects the whole inserted chunk rather than just the emoji.
                    return "";
                }
                // Returning null keeps the input unchanged.
                return null;
            }
        };
        nameEdit = (EditText) findViewById(R.id.item_name_text);
        priceEdit = (EditText) findViewById(R.id.item_price_text);
        stockEdit = (EditText) findViewById(R.id.item_stock_text);
        freightEdit = (EditText) findViewById(R.id.item_freight_text);
        // The length filter caps typing at 60 characters, while submit separately rejects names
        // longer than 30.
        nameEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(60), nameFilter });
        nameEdit.addTextChangedListener(changeWatcher);

        descView = (TextView) findViewById(R.id.item_desc_text);
        styleView = (TextView) findViewById(R.id.item_style);
        categoryLayer = (LinearLayout) findViewById(R.id.item_categary_layer);
        categoryView = (TextView) findViewById(R.id.item_categary_text);
        if (category != null) {
            categoryView.setText(category.getName());
            categoryView.setTag(category.getId());
        }

        // Not cancelable by back or outside touch, so it stays up until a publish callback
        // dismisses it.
        loadingDialog = new LoadingDialog(this, 1, true);
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        findViewById(R.id.item_desc_layer).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Passes the current description and category id; the reply arrives as request
                // 1017.
                Intent desc = new Intent(ItemActivityV2.this, ItemDescActivity.class);
                desc.putExtra("desc", ItemActivityV2.this.desc);
                desc.putExtra("categoryId", categoryId);
                startActivityForResult(desc, 1017);
            }
        });
        findViewById(R.id.item_detail_layout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent styles = new Intent(ItemActivityV2.this, ItemStyleActivity.class);
                // Existing variants are passed so the style screen can edit them; the reply
                // arrives as 1018.
                if (details != null)
                    styles.putExtra("details", (Serializable) details);
                startActivityForResult(styles, 1018);
            }
        });
        categoryLayer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent categroyIntent = new Intent(ItemActivityV2.this, CategoryActivity.class);
                startActivityForResult(categroyIntent, 1006);
            }
        });
    }

    // Checks the form in a fixed order and stops at the first failure with a toast and no request;
    // only when every check passes does it send a create or update and show the loading dialog.
    private void submit() {
        // The grid always holds the add button, so fewer than two children means no image
        if (imageGrid.getChildCount() < 2) {
            ToastUtils.showToast(getApplicationContext(), R.drawable.ic_toast_failed, "请上传商品图片");
            return;
        }
        // Only local images are uploaded, and the saved wrapped copy is preferred over the
        // original path when getView has produced one.
        List<File> images = new ArrayList<File>();
        for (ItemImgDTO img : this.images) {
            if (!img.getImg().startsWith("http://") && !img.getImg().startsWith("https://")) {
                images.add(new File((img.getWrapped() != null ? img.getWrapped() : img.getImg())));
            }
        }
        // A hidden price row means variants exist, so the price field is forced to "0" and that is
        // what gets sent as the price.
        if (priceLayout.getVisibility() == View.GONE) {
            priceEdit.setText("0");
        }
        String name = nameEdit.getText().toString();
        String price = priceEdit.getText().toString();
        String stock = stockEdit.getText().toString();
        String freight = freightEdit.getText().toString();

        String category = categoryView.getText().toString();
        if (category == null || TextUtils.isEmpty(category) || TextUtils.isEmpty(category.trim())) {
            ToastUtils.showToast(getApplicationContext(), R.drawable.ic_toast_failed, "请选择分类");
            return;
        }
        // The tag was set by the category picker, by the item loader or by the item_config
        // prefill.
        categoryId = (int) categoryView.getTag();
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(name.trim())) {
            ToastUtils.showToast(getApplicationContext(), R.drawable.ic_toast_failed, "请上传商品名称");
            return;
        }
        if (name.length() > 30) {
            ToastUtils.showToast(getApplicationContext(), R.drawable.ic_toast_failed, "商品名称不超过30个字符");
            return;
        }
        if (TextUtils.isEmpty(freight) || NumberUtils.toDouble(freight, -1d) < 0) {
            ToastUtils.showToast(getApplicationContext(), R.drawable.ic_toast_failed, "请输入运费");
            return;
        }
        int size = 0;
        if (null != details && details.size() > 0) {
            size = details.size();
        }
        // The single-price path applies only when there are no variants.
        if (size == 0) {
            if (TextUtils.isEmpty(price)) {
                ToastUtils.showToast(getApplicationContext(), R.drawable.ic_toast_failed, "请输入价格");
                return;
            }
            double priceValue = NumberUtils.toDouble(price, -1d);
            double amount = 0;
            if (priceLayout.getVisibility() == View.VISIBLE) {
                amount = priceValue;
            }
            // For example, a price of 480 and a freight of 30 total 510 and are rejected; this
            // runs before the price-format checks.
            if (amount + Double.parseDouble(freight) > 500) {
                ToastUtils.showToast(getApplicationContext(), R.drawable.ic_toast_failed, "微卖总价不能超过500元");
                return;
            }
            if (priceValue < 0.01) {
                ToastUtils.showToast(getApplicationContext(), R.drawable.ic_toast_failed, "请正确填写微卖价格,小数点后不超过两位");
                return;
            } else {
                int index = price.indexOf(".");
                // Allows at most two decimal places: "12.345" has its point at index 2 and a
                // length of 6, and 6-2=4 > 3 fails; "12.34" gives 3 and passes.
                if (index > 0 && (price.length() - index) > 3) {
                    ToastUtils.showToast(getApplicationContext(), R.drawable.ic_toast_failed, "请正确填写微卖价格");
                    return;
                }
            }
            if (TextUtils.isEmpty(stock)) {
                ToastUtils.showToast(getApplicationContext(), R.drawable.ic_toast_failed, "请输入库存");
                return;
            }
            // Stock must be numeric and not negative; zero is accepted.
            if (AppUtils.isNumeric(stock) && Integer.parseInt(stock) >= 0) {
                if (itemId == 0) {
                    ItemService.createItem(publishCallback, UserPrefs.getUserId(), UserPrefs.getUserToken(),
                            name, desc, price, "0", stock, freight, String.valueOf(categoryId),
                            null, images, null, 0);
                } else {
                    ItemService.updateItem(publishCallback, UserPrefs.getUserId(), UserPrefs.getUserToken(), itemId,
                            name, desc, price, "0", stock, freight, String.valueOf(categoryId),
                            null, images, removedIds, null, 0);
                }
                // Shown after the request is issued and dismissed by PublishCallback on success or
                // error.
                loadingDialog.show();
            } else {
                ToastUtils.showToast(getApplicationContext(), R.drawable.ic_toast_failed, "请正确填写库存值");
            }
        } else {
            // The variant path sends a null stock along with the details list; per-variant prices
            // and stock live in details.
            if (itemId == 0) {
                ItemService.createItem(publishCallback, UserPrefs.getUserId(), UserPrefs.getUserToken(),
                        name, desc, price, "0", null, freight, String.valueOf(categoryId),
                        details, images, null, 0);
            } else {
                ItemService.updateItem(publishCallback, UserPrefs.getUserId(), UserPrefs.getUserToken(), itemId,
                        name, desc, price, "0", null, freight, String.valueOf(categoryId),
                        details, images, removedIds, null, 0);
            }
            loadingDialog.show();
        }

    }

    // Builds the image source sheet without showing it; the grid's add cell calls show() later.
    private void showImageSourceDialog() {
        selectDialog = new Dialog(this, R.style.DefaultDialogTheme);
        selectDialog.setContentView(R.layout.view_select_img);
        selectDialog.getWindow().setWindowAnimations(R.style.MenuAnimation);
        selectDialog.getWindow().setGravity(Gravity.BOTTOM);
        selectDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        selectDialog.findViewById(R.id.from_camera).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (createCameraFile()) {
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The camera writes directly into cameraFile, and the 1000 result adds that
                    // path to the grid.
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
                    startActivityForResult(cameraIntent, 1000);
                } else {
                    selectDialog.dismiss();
                    Toast.makeText(ItemActivityV2.this, R.string.sdcard_unavailable_error, Toast.LENGTH_LONG).show();
                }
            }
        });
        selectDialog.findViewById(R.id.from_local).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String sdState = Environment.getExternalStorageState();
                if (Environment.MEDIA_MOUNTED.equals(sdState)) {
                    Intent itemIntent = new Intent(getApplicationContext(), GalleryActivity.class);
                    // Limits the gallery to the remaining slots out of nine, clamped at zero; for
                    // example, with 7 images it allows 2 more.
                    int max = 9 - images.size();
                    itemIntent.putExtra("max", max < 0 ? 0 : max);
                    startActivityForResult(itemIntent, 1001);
                } else {
                    selectDialog.dismiss();
                    Toast.makeText(ItemActivityV2.this, R.string.sdcard_unavailable_error, Toast.LENGTH_LONG).show();
                }
            }
        });
        selectDialog.findViewById(R.id.from_video).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The video option only shows a toast.
                Toast.makeText(getApplicationContext(), "请添加小视屏", Toast.LENGTH_LONG).show();
            }
        });
        selectDialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectDialog.dismiss();
            }
        });
    }

    // Returns true only when external storage is mounted and a new timestamped .jpg is created in
    // the weimai folder; it returns false when storage is missing, when createNewFile returns
    // false or when it throws. Any previous capture file is deleted first.
    private boolean createCameraFile() {
        boolean available = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        if (available && null != cameraFile && cameraFile.exists()) {
            cameraFile.delete();
        }
        if (available) {
            String weimaiPath = Environment.getExternalStorageDirectory() + File.separator + "weimai";
            File dir = new File(weimaiPath);
            if (!dir.exists()) {
                // mkdir creates only the last path level under the external storage root.
                dir.mkdir();
            }
            cameraFile = new File(dir, System.currentTimeMillis() + ".jpg");
            try {
                return cameraFile.createNewFile();
            } catch (Exception e) {
                Log.e(TAG, "createImageFile error", e);
            }
        }
        return false;
    }

    // Leaves the label unchanged when there are no variants.
    private void updateStyleText() {
        if (details != null && details.size() > 0) {
            styleView.setText(details.size() + "个类型");
        }
    }

    private void updateDescText() {
        if (!TextUtils.isEmpty(desc)) {
            descView.setText(desc);
        }
    }

    // Fills the form from the ItemDTO in msg.obj once the edit-mode detail load finishes.
    class ItemLoadCallback extends MessageHandler {

        @Override
        public void onMessageReceived(Message msg) {
            findViewById(R.id.custom_loading).setVisibility(View.GONE);
            item = (ItemDTO) msg.obj;
            // Server images are appended to whatever the list already holds.
            images.addAll(item.getImgs());
            // Name and description are HTML-unescaped before display, so an entity such as "&amp;"
            // shows as "&". Because setText fires ChangeWatcher, loading an item also raises
            // changed.
            nameEdit.setText(StringEscapeUtils.unescapeHtml4(item.getItemname()));
            nameEdit.setSelection(nameEdit.getText().length());
            desc = StringEscapeUtils.unescapeHtml4(item.getDescription());
            // A negative price, stock or freight leaves that field empty.
            if (item.getPrice() >= 0.0) {
                priceEdit.setText(AppUtils.formatPrice(item.getPrice()));
            }
            if (item.getStock() >= 0) {
                stockEdit.setText(String.valueOf(item.getStock()));
            }
            if (item.getFreight() >= 0.0) {
                freightEdit.setText(AppUtils.formatPrice(item.getFreight()));
            }
            categoryId = item.getCategoryId();
            // If the id is not found, the category label and tag keep their previous values.
            category = CategoryService.getCategoryById(categoryId);
            if (category != null && categoryView != null) {
                categoryView.setText(category.getName());
                categoryView.setTag(category.getId());
            }
            // The item's variant list replaces details and is used directly, so it must be
            // non-null.
            details = item.getDetails();
            updateDescText();
            updateStyleText();
            if (details.size() > 0) {
                priceLayout.setVisibility(View.GONE);
                stockLayout.setVisibility(View.GONE);
            } else {
                priceLayout.setVisibility(View.VISIBLE);
                stockLayout.setVisibility(View.VISIBLE);
            }
            imageAdapter.notifyDataSetChanged();
            findViewById(R.id.custom_loading).setVisibility(View.GONE);
        }

        @Override
        public void onMessageError(Message error) {
            findViewById(R.id.custom_loading).setVisibility(View.GONE);
            // Error code 220005 gets its own toast text, while any other error or a null message
            // gets the generic network error.
            if (error != null && error.arg2 == 220005) {
                Toast.makeText(ItemActivityV2.this, "微卖总价不能超过500元", Toast.LENGTH_SHORT).show();
            } else {
                ToastUtils.showToast(ItemActivityV2.this, R.drawable.ic_toast_failed, getResources().getString(
                        R.string.network_error));
            }
        }

    }

    // Raises changed on any name edit, including programmatic setText calls.
    class ChangeWatcher implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            changed = true;
        }

    }

    // Replaces stories with the list loaded for the item being edited; errors leave the list as it
    // was.
    class StoryLoadCallback extends MessageHandler {

        @Override
        public void onMessageReceived(Message msg) {
            stories = (List<StoryItemDTO>) msg.obj;
        }

        @Override
        public void onMessageError(Message error) {

        }

    }

    // Success is ignored; on error it only dismisses the loading dialog.
    class StoryAddCallback extends MessageHandler {
        @Override
        public void onMessageReceived(Message msg) {
        }

        @Override
        public void onMessageError(Message error) {
            loadingDialog.dismiss();
            if (isFinishing())
                return;
        }
    }

    // Completes a publish: it queues the story saves, then closes the screen with RESULT_OK and
    // notifies listeners.
    public class PublishCallback extends MessageHandler {

        @Override
        public void onMessageReceived(Message msg) {
            // Story saves and the pendingIds deletions run only when there is at least one story.
            if (stories.size() != 0) {
                // The returned ItemDTO's id is what links each saved story to this item.
                ItemDTO itemResult = (ItemDTO) msg.obj;
                for (StoryItemDTO story : stories) {
                    StoryService.saveStory(storyAddCallback, itemResult.getId(), story.getStoryId(), story.getTitle(),
                            story.getCover(), story.getIsTop(), story.getItems());
                }
                for (Long storyId : pendingIds) {
                    StoryService.deleteStory(null, storyId);
                }
            }
            // Story saves are fired without waiting for their callbacks, so the screen finishes
            // while they are still in flight.
            loadingDialog.dismiss();
            ToastUtils.showToast(AppUtils.getContext(), "商品发布成功");
            setResult(RESULT_OK);
            ItemActivityV2.this.finish();
            // Broadcast with the Constants.Marker class name as the extra key and 5 as its value.
            Intent iEvent = new Intent();
            iEvent.setAction("com.torvilor.weimai.action.appevent");
            iEvent.putExtra(Constants.Marker.class.getName(), 5);
            ItemActivityV2.this.sendBroadcast(iEvent);
        }

        @Override
        public void onMessageError(Message error) {
            loadingDialog.dismiss();
            // No toast is shown if the activity is already finishing.
            if (isFinishing())
                return;
            // The inherited shouldShowError decides whether the error is shown; 220005 and other
            // codes then split as in ItemLoadCallback.
            if (shouldShowError(ItemActivityV2.this, error)) {
                if (error != null && error.arg2 == 220005) {
                    Toast.makeText(ItemActivityV2.this, "微卖总价不能超过500元", Toast.LENGTH_SHORT).show();
                } else {
                    ToastUtils.showToast(ItemActivityV2.this, R.drawable.ic_toast_failed, getResources().getString(
                            R.string.network_error));
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_item_v2);
        setTitleText("添加商品");
        // The id comes from an int extra, where 0 (the default) means create mode.
        itemId = (long) getIntent().getIntExtra("id", 0);
        priceLayout = (LinearLayout) findViewById(R.id.price_layout);
        stockLayout = (LinearLayout) findViewById(R.id.stock_layout);
        TextView leftButton = (TextView) findViewById(R.id.title_left_button);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setText("取消");
        leftButton.setCompoundDrawables(null, null, null, null);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unsaved changes need confirmation before the screen is discarded; otherwise it
                // finishes straight away.
                if (changed) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ItemActivityV2.this);
                    builder.setMessage("要放弃所做的更改吗?");
                    builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                    builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                } else
                    finish();
            }
        });
        TextView rightButton = (TextView) findViewById(R.id.title_right_button);
        rightButton.setText(R.string.save);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                submit();
            }
        });
        imageLoader = ImageLoader.getInstance();
        // Images are not cached in memory or on disk, are decoded as RGB_565 to halve memory per
        // pixel compared with ARGB_8888, and have their EXIF orientation applied so camera photos
        // display upright.
        imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_default_img)
                .showImageForEmptyUri(R.drawable.ic_default_img).cacheInMemory(false).cacheOnDisk(false).showImageOnFail(R.drawable.ic_default_img)
                .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();

        imageGrid = (GridView) findViewById(R.id.item_imgs_view);
        imageAdapter = new ImageGridAdapter();
        imageGrid.setAdapter(imageAdapter);
        // The sheet must exist before the grid's add cell can be tapped and before camera or
        // gallery results dismiss it.
        showImageSourceDialog();
        initViews();
        if (itemId != 0) {
            setTitleText("编辑商品");
            // The loading overlay stays until ItemLoadCallback hides it on success or error.
            findViewById(R.id.custom_loading).setVisibility(View.VISIBLE);
            ItemService.getItemDetail(itemCallback, UserPrefs.getUserId(), UserPrefs.getUserToken(), itemId);
            StoryService.getStoriesByItem(storyCallback, itemId, "weimai");
        } else {
            // In create mode, an optional item_config extra prefills the name, description and
            // category; type 1 also presets freight to 0 and stock to 50.
            ItemConfigDTO itemConfig = (ItemConfigDTO) getIntent().getSerializableExtra("item_config");
            if (itemConfig != null) {
                nameEdit.setText(itemConfig.getItemname());
                descView.setText(itemConfig.getContent());
                categoryId = itemConfig.getItemCategory();
                category = CategoryService.getCategoryById(categoryId);
                if (category != null) {
                    categoryView.setText(category.getName());
                    categoryView.setTag(category.getId());
                }
                desc = itemConfig.getContent();
                if (itemConfig.getType() == 1) {
                    freightEdit.setText("0");
                    stockEdit.setText("50");
                }
            }
        }
        containerLayout = (LinearLayout) findViewById(R.id.container_layout);
    }

    // Adapts the activity's images list to the grid and adds a trailing add cell while there is
    // room.
    class ImageGridAdapter extends BaseAdapter {
        public ItemImgDTO getImage(int position) {
            return images.get(position);
        }

        public void addImage(String image) {
            ItemImgDTO img = new ItemImgDTO();
            img.setImg(image);
            images.add(img);
            notifyDataSetChanged();
        }

        /**
         * The parameter shadows the field, so the outer list is reached through
         * ItemActivityV2.this.
         */
        public void addImages(List<String> images) {
            for (String s : images) {
                ItemImgDTO img = new ItemImgDTO();
                img.setImg(s);
                ItemActivityV2.this.images.add(img);
            }
            notifyDataSetChanged();
        }

        // One extra cell for the add button while fewer than nine images are present
        @Override
        public int getCount() {
            // For example, no images give 1 cell (just the add cell), 5 images give 6, and 9 or
            // more give exactly that many with no add cell.
            if (null == images || images.size() == 0) {
                return 1;
            } else if (images.size() >= 9) {
                return images.size();
            }
            return images.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return getImage(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh cell is inflated on every call; convertView is not reused.
            View imgView = LayoutInflater.from(ItemActivityV2.this).inflate(R.layout.view_item_image, parent, false);
            ImageView image = (ImageView) imgView.findViewById(R.id.image_preview);
            // The cell just past the last image is the add cell, which opens the image source
            // sheet; with 9 images getCount never reaches this position.
            if (position == images.size()) {
                image.setImageResource(R.drawable.ic_add_my_item_v2);
                image.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        selectDialog.show();
                    }
                });
            } else {
                final String imagePath = getImage(position).getImg();
                image.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent preview = new Intent(ItemActivityV2.this, PreviewImageActivityV2.class);
                        // Passes the tapped image's index and the whole list; removals come back
                        // as request 1002.
                        preview.putExtra("index", indexOfImage(imagePath));
                        preview.putExtra("images", (Serializable) images);
                        startActivityForResult(preview, 1002);
                    }
                });
                // For a local image with no wrapped copy, the full bitmap is loaded, shown and
                // saved once; later calls display the saved copy instead.
                if (!imagePath.startsWith("http://") && !imagePath.startsWith("https://")) {
                    if (TextUtils.isEmpty(getImage(position).getWrapped())) {
                        // Once the local image is loaded at full size, show it and keep a saved copy of its bitmap for upload
                        imageLoader.loadImage(Uri.decode(Uri.fromFile(new File(getImage(position).getImg())).toString()),
                                imageOptions, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String str, View view) {
                            }

                            @Override
                            public void onLoadingComplete(String str, View view, Bitmap bitmap) {
                                image.setImageBitmap(bitmap);
                                // If saveBitmap returns null, no wrapped path is set and submit
                                // uploads the original file.
                                File wrap = BitmapUtil.saveBitmap(bitmap, System.currentTimeMillis() + ".jpg");
                                if (wrap != null) {
                                    getImage(position).setWrapped(
                                            wrap.getAbsolutePath());
                                }
                            }

                            @Override
                            public void onLoadingFailed(String str, View view, com.nostra13.universalimageloader.core.assist.FailReason arg0) {
                            }

                            @Override
                            public void onLoadingCancelled(String str, View view) {
                            }
                        });
                    } else {
                        // Display is posted to the handler so it runs after getView returns the
                        // cell.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                imageLoader.displayImage(
                                        Uri.decode(Uri.fromFile(new File(getImage(position).getWrapped()))
                                                .toString()), image, imageOptions);
                            }
                        });
                    }
                } else {
                    // Server images are displayed from their URL and are never uploaded again.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            imageLoader.displayImage(imagePath, image, imageOptions);
                        }
                    });
                }

            }
            return imgView;
        }
    }

    @Override
    protected void onResume() {
        // onActivityResult runs before onResume, so description and style results from the
        // sub-screens show up on their labels here.
        super.onResume();
        updateDescText();
        updateStyleText();
    }

}
