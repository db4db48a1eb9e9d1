/*
 * Shows pictures from local files in a grid. setPictures copies the list, and getView loads each
 * file through ImageDisplayer and darkens selected pictures with a color filter. Selection is read
 * from each PicData's isSeleted flag on every getView. After changing that flag,
 * notifyDataSetChanged is needed for the tint to update.
 */
package com.torvilor.weimai.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.torvilor.weimai.R;
import com.torvilor.weimai.model.PicData;
import com.torvilor.weimai.widget.image.loader.DisplayOptions;
import com.torvilor.weimai.widget.image.loader.ImageDisplayer;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册里图片的网格，选中的图片加深显示
 */
public class PictureGridAdapter extends BaseAdapter {
    private Context context;
    private ImageDisplayer imageLoader;
    private DisplayOptions displayOptions;
    private List<PicData> pictures = new ArrayList<PicData>();

    public PictureGridAdapter(Context context, ImageDisplayer imageLoader, DisplayOptions displayOptions) {
        this.context = context;
        this.imageLoader = imageLoader;
        this.displayOptions = displayOptions;
    }

    public void setPictures(List<PicData> data) {
        pictures.clear();
        if (data != null) {
            pictures.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return pictures.size();
    }

    @Override
    public Object getItem(int position) {
        return pictures.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The row layout's root is an ImageView, so a recycled view is cast directly.
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = (ImageView) LayoutInflater.from(context).inflate(R.layout.view_picture_item, parent, false);
        }
        PicData picture = pictures.get(position);
        imageLoader.display("file://" + picture.getSdcardPath(), imageView, displayOptions);
        // Selected pictures get a black filter at alpha 0x80, about half opacity. Unselected ones
        // are reset to transparent, so a recycled view loses any old tint.
        imageView.setColorFilter(picture.isSeleted() ? Color.argb(0x80, 0, 0, 0) : Color.TRANSPARENT);
        return imageView;
    }
}
