/*
 * Fluent builder for DisplayOptions that forwards each setting to one Universal Image Loader
 * DisplayImageOptions.Builder and wraps that builder's result in build(). Each setter returns this
 * so settings can be chained. Because the same inner builder is kept, a second build() call starts
 * from every setting made before the first.
 */
package com.torvilor.weimai.widget.image.loader;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 构造 DisplayOptions：占位图、缓存方式等
 */
public class DisplayOptionsBuilder {

    private final DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();

    public DisplayOptionsBuilder showImageOnLoading(int imageRes) {
        builder.showImageOnLoading(imageRes);
        return this;
    }

    public DisplayOptionsBuilder showImageForEmptyUri(int imageRes) {
        builder.showImageForEmptyUri(imageRes);
        return this;
    }

    public DisplayOptionsBuilder showImageOnFail(int imageRes) {
        builder.showImageOnFail(imageRes);
        return this;
    }

    public DisplayOptionsBuilder cacheInMemory(boolean cacheInMemory) {
        builder.cacheInMemory(cacheInMemory);
        return this;
    }

    public DisplayOptionsBuilder cacheOnDisk(boolean cacheOnDisk) {
        builder.cacheOnDisk(cacheOnDisk);
        return this;
    }

    /** 同 cacheOnDisk */
    public DisplayOptionsBuilder cacheOnDisc(boolean cacheOnDisc) {
        return cacheOnDisk(cacheOnDisc);
    }

    /** 解码时按 EXIF 信息旋转图片 */
    public DisplayOptionsBuilder considerExifParams(boolean considerExifParams) {
        builder.considerExifParams(considerExifParams);
        return this;
    }

    /** 每次显示前先清掉 ImageView 上的旧图（列表复用视图时重新解码显示） */
    public DisplayOptionsBuilder redecode(boolean redecode) {
        builder.resetViewBeforeLoading(redecode);
        return this;
    }

    /**
     * Creates a new DisplayOptions from the library builder's current state.
     */
    public DisplayOptions build() {
        return new DisplayOptions(builder.build());
    }
}
