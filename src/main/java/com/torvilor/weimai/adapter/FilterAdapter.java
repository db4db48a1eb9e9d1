/*
 * Lists photo albums in a ListView. setData copies a list of PicData into the adapter, and getView
 * shows each album's name and a thumbnail loaded from a local file through the supplied
 * ImageDisplayer. Rows are recycled, with a ViewHolder kept in each view's tag.
 */
package com.torvilor.weimai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvilor.weimai.R;
import com.torvilor.weimai.model.PicData;
import com.torvilor.weimai.widget.image.loader.DisplayOptions;
import com.torvilor.weimai.widget.image.loader.ImageDisplayer;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册列表（每个相册一行：第一张图的缩略图 + 相册名和张数）
 */
public class FilterAdapter extends BaseAdapter {
    private Context context;
    private ImageDisplayer imageLoader;
    private DisplayOptions displayOptions;
    /**
     * The adapter's own copy of the albums; setData replaces its contents and does not keep the
     * caller's list.
     */
    private List<PicData> albums = new ArrayList<PicData>();

    public FilterAdapter(Context context, ImageDisplayer imageLoader, DisplayOptions displayOptions) {
        this.context = context;
        this.imageLoader = imageLoader;
        this.displayOptions = displayOptions;
    }

    /**
     * Null just clears the list; the adapter is notified either way.
     */
    public void setData(List<PicData> data) {
        albums.clear();
        if (data != null) {
            albums.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return albums.size();
    }

    @Override
    public Object getItem(int position) {
        return albums.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay attached to an album across setData
        // calls.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.view_album_info, parent, false);
            holder = new ViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.album_image);
            holder.nameView = (TextView) convertView.findViewById(R.id.album_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PicData album = albums.get(position);
        holder.nameView.setText(album.getSdcardName());
        imageLoader.display("file://" + album.getSdcardPath(), holder.imageView, displayOptions);
        return convertView;
    }

    static class ViewHolder {
        ImageView imageView;
        TextView nameView;
    }
}
