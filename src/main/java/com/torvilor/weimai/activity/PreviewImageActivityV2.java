/*
 * Shows a swipeable set of images passed in through the "images" extra, starting at the "index"
 * extra, and keeps a "position/total" title in step with the pager. Deletions go through a
 * confirmation dialog that moves the current image from the shown list into removedImages and
 * rebuilds the pager. Every call to finish(), from the back button or after the last image is
 * deleted, returns that list to the caller as "remove_list" with RESULT_OK.
 */
package com.torvilor.weimai.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.torvilor.weimai.R;
import com.torvilor.weimai.adapter.ImagePagerAdapter;
import com.torvilor.weimai.dto.ItemImgDTO;
import com.torvilor.weimai.ui.BaseActivity;

import java.util.ArrayList;

public class PreviewImageActivityV2 extends BaseActivity implements ViewPager.OnPageChangeListener {

    private int currentIndex;
    private ViewPager pager;
    private TextView titleView;
    private int totalCount;
    private ArrayList<ItemImgDTO> images;
    private PagerAdapter adapter;
    /**
     * Collects every image deleted during this visit, in deletion order; it starts empty, so the
     * caller gets an empty list when nothing was removed.
     */
    private ArrayList<ItemImgDTO> removedImages = new ArrayList<ItemImgDTO>();

    @Override
    public void finish() {
        // The result is set before super.finish() so that the calling activity receives it in
        // onActivityResult.
        Intent intent = new Intent();
        intent.putExtra("remove_list", removedImages);
        setResult(Activity.RESULT_OK, intent);
        super.finish();
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_preview_img);
        currentIndex = getIntent().getIntExtra("index", 0);
        // A missing extra becomes an empty list so that size() and the adapter still work; the
        // title then reads "1/0" and the delete button does nothing.
        images = (ArrayList<ItemImgDTO>) getIntent().getSerializableExtra("images");
        if (images == null) {
            images = new ArrayList<ItemImgDTO>();
        }
        totalCount = images.size();
        titleView = (TextView) findViewById(android.R.id.title);
        titleView.setText((currentIndex + 1) + "/" + totalCount);
        pager = (ViewPager) findViewById(R.id.preview_pager);
        // The adapter is given the same list object, so removing from images changes what the
        // pager can show.
        adapter = new ImagePagerAdapter(this, images);
        pager.setAdapter(adapter);
        pager.setCurrentItem(currentIndex);
        pager.setOnPageChangeListener(this);

        findViewById(R.id.title_left_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.title_right_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count is read at tap time, and the dialog is only shown while at least one
                // image remains.
                int imageCount = images.size();
                AlertDialog.Builder builder = new AlertDialog.Builder(PreviewImageActivityV2.this);
                builder.setTitle("确定要删除这张图片吗？");
                builder.setIcon(android.R.drawable.ic_dialog_info);
                builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The position is read from the pager itself, so the image on screen is
                        // the one removed.
                        currentIndex = pager.getCurrentItem();
                        removedImages.add(images.remove(currentIndex));
                        // Setting the same adapter again makes the pager rebuild its pages from
                        // the shortened list, which also resets its position; the setCurrentItem
                        // call below restores it.
                        pager.setAdapter(adapter);
                        totalCount = images.size();
                        if (totalCount > 0) {
                            // Steps back to the previous image where there is one: with 3 images,
                            // removing index 2 shows index 1, removing index 1 shows index 0, and
                            // removing index 0 gives max(-1,0)=0, so the new first image is shown.
                            int index = Math.min(Math.max(currentIndex - 1, 0), totalCount - 1);
                            pager.setCurrentItem(index);
                            titleView.setText((index + 1) + "/" + totalCount);
                        } else {
                            // Removing the last image closes the screen, which returns all removed
                            // images through finish().
                            finish();
                        }
                    }
                });
                builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                if (imageCount > 0) {
                    builder.show();
                }
            }
        });
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int position) {
        // Swiping updates both the stored index and the title, so a later delete and the title
        // agree with the visible page.
        this.currentIndex = position;
        totalCount = images.size();
        titleView.setText((position + 1) + "/" + totalCount);
    }
}
