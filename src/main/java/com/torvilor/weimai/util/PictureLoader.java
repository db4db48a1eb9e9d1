/*
 * Hands out the Universal Image Loader's shared ImageLoader through one static accessor.
 */
package com.torvilor.weimai.util;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 图片加载器（Universal Image Loader 的单例）
 */
public class PictureLoader {

    public static ImageLoader getInstance() {
        return ImageLoader.getInstance();
    }
}
