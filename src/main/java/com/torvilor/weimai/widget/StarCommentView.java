/*
 * Five-star rating picker. Tapping star n paints stars 1 to n yellow and the rest gray, then
 * records n in starCount, which getStartCont returns. Each tap repaints all five stars, so the
 * result depends only on the last tap; until the first tap the count is 0.
 */
package com.torvilor.weimai.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torvilor.weimai.R;

public class StarCommentView extends RelativeLayout {
    private ImageView star1Image;
    private ImageView star2Image;
    private ImageView star3Image;
    private ImageView star4Image;
    private ImageView star5Image;
    /**
     * Ranges from 0 to 5, where 0 means no star has been tapped yet.
     */
    private int starCount = 0;

    public StarCommentView(Context context) {
        super(context);
        initView();
    }


    public StarCommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public StarCommentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // The layout must provide img_star_1 to img_star_5, since the casts and listeners below
        // assume all five exist.
        inflate(getContext(), R.layout.vw_start_comment, this);

        setBackgroundColor(getResources().getColor(R.color.white));
        star1Image = (ImageView) findViewById(R.id.img_star_1);
        star2Image = (ImageView) findViewById(R.id.img_star_2);
        star3Image = (ImageView) findViewById(R.id.img_star_3);
        star4Image = (ImageView) findViewById(R.id.img_star_4);
        star5Image = (ImageView) findViewById(R.id.img_star_5);

        // All five stars share one listener, which tells them apart by view id. The field
        // initializer runs after super() and before the constructor body, so the listener is
        // already set when initView runs.
        star1Image.setOnClickListener(starClickListener);
        star2Image.setOnClickListener(starClickListener);
        star3Image.setOnClickListener(starClickListener);
        star4Image.setOnClickListener(starClickListener);
        star5Image.setOnClickListener(starClickListener);
    }

    private OnClickListener starClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Tapping star 3 makes stars 1 to 3 yellow and stars 4 and 5 gray, setting the count
            // to 3. A later tap on star 1 leaves only star 1 yellow and sets the count to 1.
            switch (v.getId()) {
                case R.id.img_star_1:
                    star1Image.setImageResource(R.drawable.ic_comment_start_yellow);
                    star2Image.setImageResource(R.drawable.ic_comment_start_gray);
                    star3Image.setImageResource(R.drawable.ic_comment_start_gray);
                    star4Image.setImageResource(R.drawable.ic_comment_start_gray);
                    star5Image.setImageResource(R.drawable.ic_comment_start_gray);
                    starCount = 1;
                    break;
                case R.id.img_star_2:
                    star1Image.setImageResource(R.drawable.ic_comment_start_yellow);
                    star2Image.setImageResource(R.drawable.ic_comment_start_yellow);
                    star3Image.setImageResource(R.drawable.ic_comment_start_gray);
                    star4Image.setImageResource(R.drawable.ic_comment_start_gray);
                    star5Image.setImageResource(R.drawable.ic_comment_start_gray);
                    starCount = 2;
                    break;
                case R.id.img_star_3:
                    star1Image.setImageResource(R.drawable.ic_comment_start_yellow);
                    star2Image.setImageResource(R.drawable.ic_comment_start_yellow);
                    star3Image.setImageResource(R.drawable.ic_comment_start_yellow);
                    star4Image.setImageResource(R.drawable.ic_comment_start_gray);
                    star5Image.setImageResource(R.drawable.ic_comment_start_gray);
                    starCount = 3;
                    break;
                case R.id.img_star_4:
                    star1Image.setImageResource(R.drawable.ic_comment_start_yellow);
                    star2Image.setImageResource(R.drawable.ic_comment_start_yellow);
                    star3Image.setImageResource(R.drawable.ic_comment_start_yellow);
                    star4Image.setImageResource(R.drawable.ic_comment_start_yellow);
                    star5Image.setImageResource(R.drawable.ic_comment_start_gray);
                    starCount = 4;
                    break;
                case R.id.img_star_5:
                    star1Image.setImageResource(R.drawable.ic_comment_start_yellow);
                    star2Image.setImageResource(R.drawable.ic_comment_start_yellow);
                    star3Image.setImageResource(R.drawable.ic_comment_start_yellow);
                    star4Image.setImageResource(R.drawable.ic_comment_start_yellow);
                    star5Image.setImageResource(R.drawable.ic_comment_start_yellow);
                    starCount = 5;
                    break;
            }
        }
    };

    /**
     * Returns the latest selection; nothing here resets it back to 0.
     */
    public int getStartCont() {
        return starCount;
    }
}
