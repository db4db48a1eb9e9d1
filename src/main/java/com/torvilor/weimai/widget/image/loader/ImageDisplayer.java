/*
 * Singleton entry point for showing an image from a URL in an ImageView through Universal Image
 * Loader. All three display overloads end in the DisplayImageOptions one, which initializes the
 * library's global loader on first use and then starts the load.
 */
package com.torvilor.weimai.widget.image.loader;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 图片显示的门面：交给 Universal Image Loader 加载并显示到 ImageView（尚未初始化时用默认配置初始化）。
 */
public class ImageDisplayer {

    private static final ImageDisplayer INSTANCE = new ImageDisplayer();

    public static ImageDisplayer getInstance() {
        return INSTANCE;
    }

    private ImageDisplayer() {
    }

    public void display(String url, ImageView imageView) {
        // The cast picks the DisplayImageOptions overload, because a bare null would match both
        // three-argument overloads.
        display(url, imageView, (DisplayImageOptions) null);
    }

    public void display(String url, ImageView imageView, DisplayOptions options) {
        display(url, imageView, options == null ? null : options.getImageOptions());
    }

    public void display(String url, ImageView imageView, DisplayImageOptions options) {
        ImageLoader loader = ImageLoader.getInstance();
        if (!loader.isInited()) {
            // Uses the application context so the global loader does not keep the calling Activity
            // alive; any configuration set elsewhere before this point is kept, because init only
            // runs when the loader is not yet initialized.
            loader.init(ImageLoaderConfiguration.createDefault(imageView.getContext().getApplicationContext()));
        }
        // Without options the loader uses the default display options from its configuration.
        if (options == null) {
            loader.displayImage(url, imageView);
        } else {
            loader.displayImage(url, imageView, options);
        }
    }
}
