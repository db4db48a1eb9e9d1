/*
 * Lets the user browse device images grouped by folder and choose some, then returns their file
 * paths. onCreate queries the media store, first the external and then the internal volume, for
 * JPEG and PNG rows. These fill three maps keyed by image ID or folder path, and AlbumListFragment
 * is then shown with the album map. Fragments call back into the public methods: showAlbumImages
 * swaps in ImageChooseFragment for one folder's IDs, selectImage and deselectImage keep
 * chosenImages as file paths, and finishWithResult returns them under chooseImages. The maps are
 * filled only in onCreate, so lookups see only rows that existed at startup.
 */
package com.torvilor.weimai.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Window;

import com.torvilor.weimai.R;
import com.torvilor.weimai.fragment.AlbumListFragment;
import com.torvilor.weimai.fragment.ImageChooseFragment;
import com.torvilor.weimai.model.Album;
import com.torvilor.weimai.ui.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class ChooseImageActivity extends BaseActivity {
    private static final String TAG = ChooseImageActivity.class.getName();

    /**
     * Image ID to file path; this turns the IDs that fragments hold into paths.
     */
    private HashMap<String, String> imagePaths = new HashMap<String, String>();
    /**
     * Folder path to an Album giving that folder's image count and its cover image.
     */
    private HashMap<String, Album> albums = new HashMap<String, Album>();
    /**
     * Folder path to image IDs in query order, newest modified first.
     */
    private HashMap<String, ArrayList<String>> albumImageIds = new HashMap<String, ArrayList<String>>();
    /**
     * Taken from the max extra, defaulting to 0, and only passed on to each ImageChooseFragment;
     * this class does not check it.
     */
    private int maxCount;

    /**
     * Chosen file paths in selection order; selectImage adds a path without checking for
     * duplicates.
     */
    private ArrayList<String> chosenImages = new ArrayList<String>();

    public void clearSelection() {
        chosenImages.clear();
    }

    public void showAlbumImages(String key) {
        ImageChooseFragment cf = new ImageChooseFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("max", maxCount);
        bundle.putSerializable("images", albumImageIds.get(key));
        cf.setArguments(bundle);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.choose_image_container, cf);
        // Putting the transaction on the back stack lets Back return from one folder's images to
        // the album list.
        ft.addToBackStack(null);
        ft.commit();
    }

    public int getSelectedCount() {
        return chosenImages == null ? 0 : chosenImages.size();
    }

    public String getImagePath(String key) {
        return imagePaths.get(key);
    }

    public void finishWithResult() {
        Intent data = new Intent();
        data.putStringArrayListExtra("chooseImages", chosenImages);
        setResult(RESULT_OK, data);
        this.finish();
    }

    public void selectImage(String key) {
        chosenImages.add(imagePaths.get(key));
    }

    /**
     * Removes every entry equal to the key's path, including duplicates left by repeated
     * selectImage calls.
     */
    public void deselectImage(String key) {
        Iterator<String> it = chosenImages.iterator();
        while (it.hasNext()) {
            String path = it.next();
            if (imagePaths.get(key).equals(path)) {
                it.remove();
            }
        }
    }

    private void loadImages(Uri uri) {
        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE, "datetaken"};
        // Only JPEG and PNG rows are kept. Ordering by modification time, newest first, gives the
        // per-folder ID lists that order.
        String selection = "mime_type=? or mime_type=?";
        String[] selectionArgs = new String[] { "image/jpeg", "image/png" };
        String orderby = MediaStore.Images.Media.DATE_MODIFIED + " desc";

        Cursor cursor = getContentResolver().query(uri, projection, selection, selectionArgs, orderby);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    String data = cursor.getString(cursor
                            .getColumnIndex(MediaStore.Images.Media.DATA));
                    final String imageId = String.valueOf(cursor.getLong(cursor
                            .getColumnIndex(MediaStore.Images.Media._ID)));

                    File imageFile = new File(data);
                    // The folder name is used only for the skip check and for display. Albums are
                    // keyed by the full parent path, so two folders with the same name in
                    // different places stay separate.
                    String folder = imageFile.getParentFile().getName();
                    // skip the app's own temp images
                    if("weimai".equals(folder)) {
                        // The cursor has to advance before continue, or the loop would read the
                        // same row forever.
                        cursor.moveToNext();
                        continue;
                    }

                    imagePaths.put(imageId, data);
                    final String albumPath= imageFile.getParent();
                    ArrayList<String> imageIds = albumImageIds.get(albumPath);
                    if(imageIds == null) {
                        imageIds = new ArrayList<String>();
                    }
                    imageIds.add(imageId);
                    albumImageIds.put(albumPath, imageIds);

                    Album album = albums.get(albumPath);
                    long taken = cursor.getLong(cursor.getColumnIndex("datetaken"));
                    if (album == null) {
                        album = new Album();
                        album.setAlbumPath(albumPath);
                        album.setData(data);
                        album.setFolder(folder);
                        album.setImageId(imageId);
                        album.setTaken(taken);
                        album.setCount(1);
                    } else {
                        album.setCount(album.getCount() + 1);
                        // The cover is the image with the largest datetaken, and ties keep the one
                        // seen first. Example: rows taken at 100 and then 200 move the cover to
                        // the second row.
                        if (album.getTaken() < taken) {
                            album.setImageId(imageId);
                            album.setTaken(taken);
                            album.setData(data);
                        }
                    }
                    albums.put(albumPath, album);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "load image", e);
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.act_choose_image);
        maxCount = getIntent().getIntExtra("max", 0);

        // Before KitKat, this broadcast asks the system to rescan external storage.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                    Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        }

        // Both queries fill the same maps, so a folder that appears in both volumes merges into
        // one album.
        loadImages(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        loadImages(MediaStore.Images.Media.INTERNAL_CONTENT_URI);

        AlbumListFragment albumListFragment = new AlbumListFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("albums", albums);
        albumListFragment.setArguments(bundle);
        // After recreation the fragment manager restores the existing fragment, so it is added
        // only on first creation; the maps are still reloaded every time.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.choose_image_container, albumListFragment).commit();
        }
    }
}
