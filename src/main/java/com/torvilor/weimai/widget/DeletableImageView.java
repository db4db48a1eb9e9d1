/*
 * A frame holding a centre-cropped image with a delete icon pinned to its top-right corner;
 * callers reach both through getters to load pictures and attach click handlers.
 */
package com.torvilor.weimai.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.torvilor.weimai.R;

/**
 * 右上角带删除按钮的图片
 */
public class DeletableImageView extends FrameLayout {

    private ImageView imageView;
    private ImageView deleteImageView;

    public DeletableImageView(Context context) {
        super(context);
        initViews();
    }

    public DeletableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Added after the picture so it is drawn on top of it.
        deleteImageView = new ImageView(getContext());
        deleteImageView.setImageResource(R.drawable.ic_list_del);
        // Wrap-content keeps the icon at its drawable's size instead of stretching it.
        addView(deleteImageView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
    }

    public ImageView getImageView() {
        return imageView;
    }

    public ImageView getDeleteImageView() {
        return deleteImageView;
    }
}
