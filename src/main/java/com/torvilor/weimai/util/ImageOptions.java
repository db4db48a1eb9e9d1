/*
 * Sets up Universal Image Loader for the app: initLoader configures the shared ImageLoader, and a
 * static block prebuilds one DisplayImageOptions per image kind, which the getters return
 * unchanged. Decode sizes come from screen width, MultiPictureView grid sizes and dimension
 * resources, all in RGB_565. The portrait options show a rounded default shop avatar, also
 * prepared in the static block, on failure or empty URI. Because the static block reads
 * AppUtils.getContext(), that context must exist before the class is first touched, and initLoader
 * must run before images are displayed.
 */
package com.torvilor.weimai.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.torvilor.weimai.R;
import com.torvilor.weimai.widget.MultiPictureView;

import java.io.File;

import org.apache.commons.lang3.StringUtils;

public class ImageOptions {

	private static final DisplayImageOptions plainOptions;
	private static final DisplayImageOptions smallAvatarOptions;
	private static final DisplayImageOptions mediumAvatarOptions;
	private static final DisplayImageOptions gridThreeOptions;
	private static final DisplayImageOptions gridTwoOptions;
	private static final DisplayImageOptions productOptions;
	private static final DisplayImageOptions shopPortraitOptions;
    private static final DisplayImageOptions merchantPortraitOptions;
	private static final DisplayImageOptions favProductOptions;

	/**
	 * Stays null unless the default avatar resource is a BitmapDrawable holding a bitmap; in that
	 * case the portrait options get null for failed and empty images.
	 */
	private static RoundedBitmapDisplayer.RoundedDrawable defaultShopAvatar = null;

	public static RoundedBitmapDisplayer.RoundedDrawable getDefaultShopAvatar() {
		return defaultShopAvatar;
	}

	public static void initLoader() {
		// LRU memory cache of 1024 * 1024 * 2 = 2,097,152 bytes, in-memory images capped at
		// 480x800, five threads, FIFO queue, one size per image in memory, and 5 s connect and 30
		// s read timeouts.
		ImageLoaderConfiguration.Builder loaderConfigBuilder = new ImageLoaderConfiguration.Builder(AppUtils.getContext())
				.memoryCacheExtraOptions(480, 800)
				.threadPoolSize(5)
				.threadPriority(3)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache(1024 * 1024 * 2))
				.tasksProcessingOrder(QueueProcessingType.FIFO)
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.imageDownloader(new BaseImageDownloader(AppUtils.getContext(), 5000, 30000));
        
		String appDir = CrashReporter.getAppDirectory();
		// A disk cache with no size limit is set only when the app directory is known; mkdirs
		// creates the directory if it is missing.
		if (StringUtils.isNotEmpty(appDir)) {
			File cacheDir = new File(appDir);
			cacheDir.mkdirs();
			loaderConfigBuilder.diskCache(new com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache(cacheDir));
		}
        	// ImageLoader refuses to display images before init, so this must run at startup.
        	ImageLoader.getInstance().init(loaderConfigBuilder.build());
	}

	static {
		// Runs on first use of the class, including the first initLoader call; every option below
		// reads these metrics and resources.
		Context context = AppUtils.getContext();
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();

		// No placeholder, cached in memory and on disk, EXIF orientation applied, and no decode
		// size hint.
		plainOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading((Drawable) null)
				.cacheOnDisk(true)
				.cacheInMemory(true)
				.considerExifParams(true)
				.build();

		// The radius is half the bitmap width, so a square avatar becomes a circle: a 96 px wide
		// bitmap gets radius 48 and margin 0.
		Drawable avatar = context.getResources().getDrawable(R.drawable.ic_shop_defavatar);
		if (avatar instanceof BitmapDrawable) {
			Bitmap btmp = ((BitmapDrawable) avatar).getBitmap();
			if (btmp != null) {
				Bitmap btmp2 = Bitmap.createBitmap(btmp);
				RoundedBitmapDisplayer.RoundedDrawable rounded = new RoundedBitmapDisplayer.RoundedDrawable(btmp2, btmp2.getWidth() / 2, 0);
				defaultShopAvatar = rounded;
			}
		}

		BitmapFactory.Options roundedOptions = new BitmapFactory.Options();
		// Small avatars target a twelfth of the screen width, e.g. 1080 / 12 = 90 px, square.
		roundedOptions.outHeight = metrics.widthPixels / 12;
		roundedOptions.outWidth = roundedOptions.outHeight;
		// RGB_565 stores two bytes per pixel and no alpha, half the memory of ARGB_8888.
		roundedOptions.inPreferredConfig = Bitmap.Config.RGB_565;

		// Avatar and grid options cache only in memory, not on disk, and show nothing while
		// loading.
		smallAvatarOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading((Drawable) null)
				.cacheInMemory(true)
				.considerExifParams(true)
				.decodingOptions(roundedOptions)
				.build();

		BitmapFactory.Options roundedOptions2 = new BitmapFactory.Options();
		// Medium avatars take a quarter of the screen width: 1080 / 4 = 270 px.
		roundedOptions2.outHeight = metrics.widthPixels / 4;
		roundedOptions2.outWidth = roundedOptions2.outHeight;
		roundedOptions2.inPreferredConfig = Bitmap.Config.RGB_565;

		mediumAvatarOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading((Drawable) null)
				.cacheInMemory(true)
				.considerExifParams(true)
				.decodingOptions(roundedOptions2)
				.build();

		BitmapFactory.Options sizeOptions1 = new BitmapFactory.Options();
		// Square cell size for a three-column grid as MultiPictureView computes it; the next block
		// does the same for two columns.
		sizeOptions1.outWidth = MultiPictureView.calcPictureSize(context, 3);
		sizeOptions1.outHeight = sizeOptions1.outWidth;
		sizeOptions1.inPreferredConfig = Bitmap.Config.RGB_565;
		gridThreeOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading((Drawable) null)
				.cacheInMemory(true)
				.considerExifParams(true)
				.decodingOptions(sizeOptions1)
				.build();
		BitmapFactory.Options sizeOptions2 = new BitmapFactory.Options();
		sizeOptions2.outWidth = MultiPictureView.calcPictureSize(context, 2);
		sizeOptions2.outHeight = sizeOptions2.outWidth;
		sizeOptions2.inPreferredConfig = Bitmap.Config.RGB_565;
		gridTwoOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading((Drawable) null)
				.cacheInMemory(true)
				.considerExifParams(true)
				.decodingOptions(sizeOptions2)
				.build();
		BitmapFactory.Options sizeOptions3 = new BitmapFactory.Options();
		// Product images target the full screen width, square.
		sizeOptions3.outWidth = metrics.widthPixels;
		sizeOptions3.outHeight = sizeOptions3.outWidth;
		sizeOptions3.inPreferredConfig = Bitmap.Config.RGB_565;
		// The product placeholder shows while loading and for empty URIs; a failed load shows no
		// image.
		productOptions = new DisplayImageOptions.Builder()
				.showImageOnFail(null) 
				.showImageForEmptyUri(R.drawable.ic_product_default)  
				.showImageOnLoading(R.drawable.ic_product_default)  
				.cacheOnDisk(true) 
				.cacheInMemory(true) 
				.considerExifParams(true) 
				.decodingOptions(sizeOptions3)
				.build();

		BitmapFactory.Options sizeOptions4 = new BitmapFactory.Options();
		sizeOptions4.outWidth = resources.getDimensionPixelSize(R.dimen.portrait_width_max);
		sizeOptions4.outHeight = sizeOptions4.outWidth;
		sizeOptions4.inPreferredConfig = Bitmap.Config.RGB_565;
		// The corner radius is half the portrait width, giving circular portraits; loading shows
		// the default shop drawable, while failure and empty URIs show the rounded
		// defaultShopAvatar.
		shopPortraitOptions = new DisplayImageOptions.Builder()
				.showImageOnFail(defaultShopAvatar) 
				.showImageForEmptyUri(defaultShopAvatar) 
				.showImageOnLoading(R.drawable.ic_shop_default) 
				.displayer(new RoundedBitmapDisplayer(sizeOptions4.outWidth / 2)) 
				.cacheOnDisk(true)
				.cacheInMemory(true) 
				.considerExifParams(true) 
				.decodingOptions(sizeOptions4)
				.build();

		BitmapFactory.Options sizeOptions5 = new BitmapFactory.Options();
		sizeOptions5.outWidth = resources.getDimensionPixelSize(R.dimen.fav_merchant_portrait_width);
		sizeOptions5.outHeight = sizeOptions5.outWidth;
		sizeOptions5.inPreferredConfig = Bitmap.Config.RGB_565;
		// Same as shop portraits but sized from the favourite merchant portrait dimension.
		merchantPortraitOptions = new DisplayImageOptions.Builder()
                .showImageOnFail(defaultShopAvatar)
                .showImageForEmptyUri(defaultShopAvatar)
                .showImageOnLoading(R.drawable.ic_shop_default)
                .displayer(new RoundedBitmapDisplayer(sizeOptions5.outWidth / 2))
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .considerExifParams(true)
                .decodingOptions(sizeOptions5)
                .build();

		BitmapFactory.Options sizeOptions6 = new BitmapFactory.Options();
		sizeOptions6.outWidth = resources.getDimensionPixelSize(R.dimen.fav_product_pic_width);
		sizeOptions6.outHeight = sizeOptions6.outWidth;
		sizeOptions6.inPreferredConfig = Bitmap.Config.RGB_565;
		// Uses its own radius dimension instead of half the width.
		favProductOptions = new DisplayImageOptions.Builder()
				.showImageOnFail(null) 
				.showImageForEmptyUri(R.drawable.ic_product_default) 
				.showImageOnLoading(R.drawable.ic_product_default) 
				.displayer(new RoundedBitmapDisplayer(resources.getDimensionPixelSize(R.dimen.fav_product_pic_radius)))
				.cacheOnDisk(true)
				.cacheInMemory(true) 
				.considerExifParams(true) 
				.decodingOptions(sizeOptions6)
				.build();
	}

	/**
	 * Each getter returns the single shared instance built in the static block.
	 */
	public static DisplayImageOptions getGridThreeOptions() {
		return gridThreeOptions;
	}

	public static DisplayImageOptions getGridTwoOptions() {
		return gridTwoOptions;
	}

	public static DisplayImageOptions getProductOptions() {
		return productOptions;
	}

	public static DisplayImageOptions getShopPortraitOptions() {
		return shopPortraitOptions;
	}

    public static DisplayImageOptions getMerchantPortraitOptions(){
        return merchantPortraitOptions;
    }

	public static DisplayImageOptions getFavProductOptions() {
		return favProductOptions;
	}

	public static DisplayImageOptions getPlainOptions() {
		return plainOptions;
	}
}
