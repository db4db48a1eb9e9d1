/*
 * Lets the user attach a story cover, showing either an insert button or the chosen image with a
 * delete control. Tapping insert opens ChangeShopBackgroundActivity for a result with request code
 * 1008, a title and a 750 by 400 size. setCover shows a chosen image and hides the button, and
 * clearCover reverses that and forgets the value.
 */
package com.torvilor.weimai.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvilor.weimai.R;
import com.torvilor.weimai.activity.ChangeShopBackgroundActivity;

import java.io.File;

public class StoryCoverView extends LinearLayout {
    private DeletableImageView coverImage;
    private TextView insertCoverButton;

    /**
     * The insert click casts this context to FragmentActivity, so the view must be built with such
     * an activity or the click throws ClassCastException.
     */
    private Context context;
    private String cover;

    public StoryCoverView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(context).inflate(R.layout.story_cover_layout,this,true);
        insertCoverButton = (TextView) findViewById(R.id.lwb_insert_cover);
        coverImage = (DeletableImageView) findViewById(R.id.lwb_cover);

        insertCoverButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ChangeShopBackgroundActivity.class);
                intent.putExtra("title", "选择故事封面");
                intent.putExtra("width", 750);
                intent.putExtra("height", 400);
                ((android.support.v4.app.FragmentActivity)context).startActivityForResult(intent, 1008);
            }
        });

        coverImage.getDeleteImageView().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clearCover();
            }
        });
    }

    /**
     * After this, getCover returns null.
     */
    public void clearCover(){
        coverImage.setVisibility(GONE);
        insertCoverButton.setVisibility(VISIBLE);
        cover = null;
    }

    public void setCover(String cover) {
        this.cover = cover;
        insertCoverButton.setVisibility(GONE);
        coverImage.setVisibility(VISIBLE);
        if(cover.contains("http://")){
            ImageLoader.getInstance().displayImage(cover, coverImage.getImageView());
        }else {
            // fromFile percent-encodes the path and Uri.decode undoes that, so the loader gets the
            // file URI with the path's raw characters.
            ImageLoader.getInstance().displayImage(Uri.decode(Uri.fromFile(new File(cover)).toString()), coverImage.getImageView());
        }
    }

    public String getCover() {
        return cover;
    }

}
