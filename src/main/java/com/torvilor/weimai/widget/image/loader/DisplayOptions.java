/*
 * Wraps a finished Universal Image Loader DisplayImageOptions so callers outside this package can
 * pass options around, while only package code such as ImageDisplayer can read the library object.
 */
package com.torvilor.weimai.widget.image.loader;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 图片显示选项（由 DisplayOptionsBuilder 生成），内部是 Universal Image Loader 的 DisplayImageOptions。
 */
public class DisplayOptions {

    private final DisplayImageOptions imageOptions;

    DisplayOptions(DisplayImageOptions imageOptions) {
        this.imageOptions = imageOptions;
    }

    DisplayImageOptions getImageOptions() {
        return imageOptions;
    }
}
