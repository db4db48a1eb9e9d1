/*
 * Lets the user pick up to max images from one MediaStore bucket and returns their file paths.
 * onCreate reads the extras, queries the bucket's image paths newest first, and wires a grid whose
 * taps toggle a path in selected. The adapter dims selected cells. The title button shows the
 * count and, once at least one photo is picked, returns the list as the result.
 */
package com.torvilor.weimai.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvilor.weimai.R;
import com.torvilor.weimai.ui.BaseActivity;
import com.torvilor.weimai.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 相册里的照片（Intent "albumId" = MediaStore 的 bucket id），最多选 "max" 张，
 * 完成后返回 "files"（本地文件路径列表）。
 */
public class PhotoActivity extends BaseActivity {

    private List<String> photos = new ArrayList<String>();
    /**
     * Paths in the order they were picked; this list is returned as files.
     */
    private ArrayList<String> selected = new ArrayList<String>();
    /**
     * When max is missing it is 0, so every tap hits the limit and nothing can be selected.
     */
    private int maxCount;
    private TextView doneButton;
    private PhotoAdapter adapter;

    private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.ic_default_img)
            .showImageForEmptyUri(R.drawable.ic_default_img)
            .showImageOnFail(R.drawable.ic_default_img).cacheInMemory(true).cacheOnDisk(false)
            .considerExifParams(true).build();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        maxCount = getIntent().getIntExtra("max", 0);
        // A missing albumId becomes 0 and is queried as bucket id "0".
        int albumId = getIntent().getIntExtra("albumId", 0);

        setContentView(R.layout.act_photo);
        GridView gridView = (GridView) findViewById(R.id.gridview);
        setTitleText("选择照片");
        showBackButton();

        doneButton = (TextView) findViewById(R.id.title_right_button);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty selection does nothing, so RESULT_OK is set only with at least one
                // path.
                if (selected.isEmpty()) {
                    return;
                }
                Intent data = new Intent();
                data.putStringArrayListExtra("files", selected);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        // Runs before the photos load and shows, for example, 完成(0/9) when max is 9.
        updateDoneButton();

        photos = loadPhotos(albumId);
        adapter = new PhotoAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = photos.get(position);
                // Tapping a picked photo always deselects it, even at the limit; only a new pick
                // is refused once the size reaches maxCount, such as a fourth pick with max 3.
                if (selected.contains(path)) {
                    selected.remove(path);
                } else if (selected.size() >= maxCount) {
                    ToastUtils.showToast(PhotoActivity.this, "最多只能选择" + maxCount + "张照片");
                    return;
                } else {
                    selected.add(path);
                }
                updateDoneButton();
                // Redraws the grid so that getView reapplies the dimming filter.
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void updateDoneButton() {
        doneButton.setText("完成(" + selected.size() + "/" + maxCount + ")");
    }

    private List<String> loadPhotos(int albumId) {
        List<String> result = new ArrayList<String>();
        // Only the DATA column, the file path, is read, and newest additions come first.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media.DATA },
                MediaStore.Images.Media.BUCKET_ID + " = ?", new String[] { String.valueOf(albumId) },
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        // A null cursor yields an empty grid.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                result.add(cursor.getString(0));
            }
            cursor.close();
        }
        return result;
    }

    private class PhotoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public Object getItem(int position) {
            return photos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView = (ImageView) convertView;
            // A recycled view is cast straight to ImageView, so view_picture_item must inflate to
            // an ImageView at its root.
            if (imageView == null) {
                imageView = (ImageView) getLayoutInflater().inflate(R.layout.view_picture_item, parent, false);
            }
            String path = photos.get(position);
            // The path becomes a file URI and is decoded back to its unescaped form before
            // loading.
            ImageLoader.getInstance().displayImage(Uri.decode(Uri.fromFile(new File(path)).toString()), imageView,
                    displayOptions);
            // A half-transparent black filter marks selected cells; unselected cells clear it, so
            // recycled views do not keep stale dimming.
            imageView.setColorFilter(selected.contains(path) ? Color.argb(0x80, 0, 0, 0) : Color.TRANSPARENT);
            return imageView;
        }
    }
}
