/*
 * Adapter for a horizontal HListView of image URLs, each shown as a fixed-size DeletableImageView.
 * Tapping an image opens ImageGalleryActivity with the whole list and the tapped index. In
 * editable mode each item's delete button removes that URL from the list and refreshes the view.
 * The adapter owns its own copy of the URLs, filled through setPics.
 */
package com.torvilor.weimai.widget.piclist;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.torvilor.weimai.activity.ImageGalleryActivity;
import com.torvilor.weimai.util.ImageOptions;
import com.torvilor.weimai.widget.DeletableImageView;
import com.torvilor.weimai.widget.image.loader.ImageDisplayer;

import java.util.ArrayList;
import java.util.List;

import it.sephiroth.android.library.widget.HListView;

/**
 * 横向图片列表（如退款凭证）：点击图片打开大图浏览；非只读时每张图可删除。
 */
public class PicListAdapter extends BaseAdapter {

    private final Activity activity;
    private final boolean readOnly;
    /**
     * The adapter's own copy of the URLs; setPics, the delete button and the gallery intent all
     * work on this one list.
     */
    private final ArrayList<String> pics = new ArrayList<String>();

    public PicListAdapter(Activity activity, HListView listView, boolean readOnly) {
        this.activity = activity;
        this.readOnly = readOnly;
        // The adapter attaches itself to the list here, so callers only need to construct it.
        listView.setAdapter(this);
    }

    public void setPics(List<String> urls) {
        // Copies the given URLs into the adapter's list; null leaves the list empty.
        pics.clear();
        if (urls != null) {
            pics.addAll(urls);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return pics.size();
    }

    @Override
    public Object getItem(int position) {
        return pics.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Reuses the recycled view only when it is a DeletableImageView, and otherwise creates a
        // new one.
        DeletableImageView view = convertView instanceof DeletableImageView ? (DeletableImageView) convertView
                : new DeletableImageView(activity);
        float density = activity.getResources().getDisplayMetrics().density;
        // Each tile is a 70dp square with an 8dp right margin; at density 2 that is 140px and
        // 16px.
        int size = (int) (70 * density);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
        lp.rightMargin = (int) (8 * density);
        view.setLayoutParams(lp);

        ImageDisplayer.getInstance().display(pics.get(position), view.getImageView(), ImageOptions.getProductOptions());
        // Click listeners are set again on each bind so that a recycled view uses the current
        // position and not the one it had before.
        view.getImageView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ImageGalleryActivity.class);
                // Sends the full URL list and the tapped index so the gallery can open at that
                // image and page through the rest.
                intent.putStringArrayListExtra("image_list", pics);
                intent.putExtra("current_index", position);
                activity.startActivity(intent);
            }
        });
        // Visibility is set on each bind, so recycled views follow the readOnly flag.
        view.getDeleteImageView().setVisibility(readOnly ? View.GONE : View.VISIBLE);
        view.getDeleteImageView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes by the position captured when the view was bound, then refreshes so the
                // remaining items rebind.
                pics.remove(position);
                notifyDataSetChanged();
            }
        });
        return view;
    }
}
