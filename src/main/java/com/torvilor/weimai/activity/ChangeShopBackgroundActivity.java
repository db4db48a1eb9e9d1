/*
 * Lets the user replace a shop's banner image with a camera photo or a gallery pick, crops it to a
 * requested size, and returns the cropped file's path to the caller. Both sources first create a
 * fresh temp file in a weimai folder on external storage. The camera writes into that file
 * directly, while a picked image is copied into it, and then CropImage is launched on the same
 * path. Request codes 1000 (camera), 1001 (gallery) and 1007 (crop) route results through
 * onActivityResult. The imageChanged flag, set only after a crop returns, controls whether Save
 * returns a result and whether Back asks before discarding.
 */
package com.torvilor.weimai.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvilor.weimai.R;
import com.torvilor.weimai.widget.crop.CropImage;
import com.torvilor.weimai.widget.swipe.app.SwipeBackActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ChangeShopBackgroundActivity extends SwipeBackActivity {

    protected ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Working image file: the camera target, the copy destination for gallery picks, and the crop
     * input. Each createTempFile call replaces it with a new file.
     */
    private File tempFile;
    private ImageView backgroundImage;
    /**
     * True only after a crop has come back; createTempFile resets it, so an attempt that was
     * abandoned before cropping does not count as a change.
     */
    private boolean imageChanged;
    /**
     * Crop output size in pixels; onCreate overwrites both from intent extras before any crop can
     * start.
     */
    private int width = 640;
    private int height = 320;

    /**
     * Width and height go in both as the output size and as the aspect ratio, so a 640x320 request
     * locks the crop box to 2:1 and scales the result to exactly 640x320. The result comes back as
     * request 1007.
     */
    private void startCrop() {
        Intent cropIntent = new Intent(ChangeShopBackgroundActivity.this,
                CropImage.class);

        cropIntent.putExtra("image-path", tempFile.getPath());
        cropIntent.putExtra("outputX", width);
        cropIntent.putExtra("outputY", height);
        cropIntent.putExtra("aspectX", width);
        cropIntent.putExtra("aspectY", height);
        cropIntent.putExtra("scale", true);
        startActivityForResult(cropIntent, 1007);
    }

    /**
     * Returns false when external storage is not mounted or the file cannot be created, and the
     * click handlers show an error toast in that case. The previous temp file is deleted first so
     * repeated attempts do not leave files behind. The new file is named tmp_ plus the current
     * time in milliseconds plus .jpg.
     */
    private boolean createTempFile() {
        boolean sdCardExist = Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState());
        if (sdCardExist) {
            if (tempFile != null && tempFile.exists()) {
                tempFile.delete();
            }
            imageChanged = false;

            String folder = Environment.getExternalStorageDirectory()
                    + File.separator + "weimai";
            File fildPath = new File(folder);
            if (!fildPath.exists()) {
                // mkdir creates only this last folder level; the storage root already exists once
                // the media is mounted.
                fildPath.mkdir();
            }

            tempFile = new File(fildPath, "tmp_"
                    + System.currentTimeMillis() + ".jpg");
            try {
                return tempFile.createNewFile();
            } catch (Exception e) {
                Log.e("", "create output file error", e);
            }
        }

        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored, so tempFile stays in place and imageChanged stays false.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1000:
                    // The camera already wrote into tempFile through EXTRA_OUTPUT, so the returned
                    // intent is not read and cropping starts right away.
                    startCrop();
                    break;
                case 1001: {
                    // copy the picked image into the temp file before cropping
                    FileOutputStream fos = null;
                    InputStream is = null;
                    try {
                        is = getContentResolver().openInputStream(data.getData());
                        fos = new FileOutputStream(tempFile);
                        byte[] buffer = new byte[8192];
                        // Copies in 8192-byte chunks until read returns -1. startCrop runs only if
                        // the whole copy finishes without an exception.
                        for (int i; (i = is.read(buffer)) != -1; ) {
                            fos.write(buffer, 0, i);
                        }
                        startCrop();
                    } catch (Exception e) {
                        Log.e("", "Error while creating temp file", e);
                    } finally {
                        // Errors while closing the streams are swallowed; the copy has already
                        // succeeded or failed by this point.
                        try {
                            if (fos != null) {
                                fos.close();
                            }
                            if (is != null) {
                                is.close();
                            }
                        } catch (IOException e) {
                        }
                    }
                    break;
                }
                case 1007:
                    String newPath = data.getStringExtra("image-path");
                    // A non-null image-path extra marks a finished crop; the preview bitmap is
                    // then decoded from tempFile.
                    if (newPath != null) {
                         backgroundImage.setImageBitmap(BitmapFactory.decodeFile(tempFile.getPath()));
                         imageChanged = true;
                    }
                    break;

            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_change_shop_background);
        backgroundImage = (ImageView) findViewById(R.id.shop_background);
        String title = getIntent().getStringExtra("title");
        String backgroundUrl = getIntent().getStringExtra("url");
        // When the caller passes no size extras, both values default to 320, giving a square crop.
        width = getIntent().getIntExtra("width", 320);
        height = getIntent().getIntExtra("height", 320);

        if (TextUtils.isEmpty(title)) {
            setTitleText("更换店招");
            if (!TextUtils.isEmpty(backgroundUrl)) {
                imageLoader.displayImage(backgroundUrl, backgroundImage);
            } else {
                backgroundImage.setImageResource(R.drawable.ic_default_banner);
            }
        } else {
            setTitleText(title);
        }
        // The preview is sized to the crop dimensions in pixels, so the user sees the shape the
        // result will have.
        backgroundImage.getLayoutParams().width = width;
        backgroundImage.getLayoutParams().height = height;
        // This runs whatever the title branch did: with a URL the image is requested here as well,
        // and without one the launcher icon replaces any banner set above.
        if (!TextUtils.isEmpty(backgroundUrl)) {
            imageLoader.displayImage(backgroundUrl, backgroundImage);
        } else {
            backgroundImage.setImageResource(R.drawable.ic_launcher);
        }

        TextView submit = (TextView) findViewById(R.id.title_right_button);
        submit.setText("保存");
        submit.setVisibility(View.VISIBLE);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent result = new Intent();

                // Save returns a result only after a completed crop; otherwise it shows a toast
                // and the screen stays open.
                if (tempFile == null || !imageChanged) {
                    Toast.makeText(ChangeShopBackgroundActivity.this, "没有选取新的图片", Toast.LENGTH_SHORT).show();
                } else {
                    // The caller receives the cropped file's path under the output key.
                    result.putExtra("output", tempFile.getPath());
                    setResult(RESULT_OK, result);
                    finish();
                }
            }
        });

        TextView back = (TextView) findViewById(R.id.title_left_button);
        back.setText("");
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirmation is asked for only when a cropped image would be lost.
                if (imageChanged) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ChangeShopBackgroundActivity.this);
                    builder.setMessage("要放弃所做的更改吗?");
                    builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            finish();
                        }
                    });
                    builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    builder.show();
                } else {
                    finish();
                }
            }
        });

        findViewById(R.id.from_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // A new temp file is made for every attempt; if it cannot be made, the camera is
                // never launched.
                if (!createTempFile()) {
                    Toast.makeText(ChangeShopBackgroundActivity.this, R.string.sdcard_unavailable_error, Toast.LENGTH_LONG).show();
                } else {
                    try {
                        capture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
                        capture.putExtra("return-data", true);
                        startActivityForResult(capture, 1000);
                    } catch (Exception e) {
                        Log.e("", "change shop background error.", e);
                    }
                }
            }
        });

        findViewById(R.id.from_local).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The temp file is created before the picker opens so that request 1001 has a
                // destination to copy into.
                if (!createTempFile()) {
                    Toast.makeText(ChangeShopBackgroundActivity.this, R.string.sdcard_unavailable_error, Toast.LENGTH_LONG).show();
                } else {
                    Intent pick = new Intent();
                    pick.setType("image/*");
                    pick.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(Intent.createChooser(pick, "请选择照片"), 1001);
                }
            }
        });
    }
}
