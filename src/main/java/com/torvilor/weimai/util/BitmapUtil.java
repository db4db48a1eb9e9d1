/*
 * Image helpers: pick a decode sample size for a target size, read a photo's EXIF rotation, save a
 * bitmap as a JPEG under the weimai folder on external storage, and turn a bitmap into JPEG bytes.
 * Each method stands alone; the rotation and save helpers log their failures and return 0 or null
 * instead of throwing.
 */
package com.torvilor.weimai.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class BitmapUtil {
    private static final String TAG = BitmapUtil.class.getName();
    
    /**
     * 计算出现时需要图片缩放的大小
     */
    public static int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Takes the smaller of the rounded height and width ratios: a 4000x3000 image for
        // 1000x1000 gives ratios 3 and 4 and returns 3. options must come from a bounds-only
        // decode so outWidth and outHeight are filled.
        int inSampleSize = 1;

        if (options.outHeight > reqHeight || options.outWidth > reqWidth) {
            final int heightRatio = Math.round((float) options.outHeight / (float) reqHeight);
            final int widthRatio = Math.round((float) options.outWidth / (float) reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }

        return inSampleSize;
    }
    
    public static int getImageRotation(String imagePath) {
    	// Only the three plain rotations map to degrees; a missing tag, any other orientation
    	// value or a read error gives 0.
    	int rotateAngle = 0;
    	
        try {
            ExifInterface exif = new ExifInterface(imagePath);
            int degree = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            
            switch (degree) {
	            case ExifInterface.ORIENTATION_ROTATE_90:  
	            	rotateAngle = 90;
	                break;  
	            case ExifInterface.ORIENTATION_ROTATE_180:  
	            	rotateAngle = 180;
	                break;  
	            case ExifInterface.ORIENTATION_ROTATE_270:
	            	rotateAngle = 270;
	                break;
	        }
        } catch (Exception e) {
            Log.e(TAG, "getImageAngle error", e);
        }

        return rotateAngle;
    }
    
    /**
     * 保存Bitmap到本地文件
     */
    public static File saveBitmap(Bitmap bmp, String fileName) {
        File saveFile = null;
        
        CrashReporter.createAppDirectory();
        saveFile = new File(Environment.getExternalStorageDirectory() + File.separator + "weimai" + File.separator + fileName);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(saveFile);
            
            // JPEG at quality 50; the stream is flushed only when compression succeeds.
            if (bmp.compress(Bitmap.CompressFormat.JPEG, 50, fos)) {
                fos.flush();
            }
        } catch (Exception e) {
            Log.e(TAG, "write bitmap:" + fileName + " error", e);
            // Null tells the caller the write failed; the finally block still closes the stream.
            saveFile = null;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    Log.e(TAG, "close FileOutputStream error", e);
                }
            }
        }
        
        return saveFile;
    }
    
    /**
     * Bitmap转Byte，可选回收Bitmap
     */
    public static byte[] bitmapToBytes(Bitmap bm, boolean recycle) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Compresses at quality 80 before any recycling, since the pixels are needed until then;
        // with recycle true the caller must not use bm afterwards.
        bm.compress(Bitmap.CompressFormat.JPEG, 80, baos);
        if (recycle) {
            bm.recycle();
        }
        byte[] bytes = baos.toByteArray();
        try {
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bytes;
    }
}
