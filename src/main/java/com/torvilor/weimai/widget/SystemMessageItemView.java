/*
 * A list row for a system message that shows a portrait image, the push text and the push time.
 * The same time is formatted into two text views. setMessage binds a message, and setImg can
 * replace the portrait afterwards. A tap opens ItemWebActivity with the message's url.
 */
package com.torvilor.weimai.widget;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvilor.weimai.R;
import com.torvilor.weimai.activity.ItemWebActivity;
import com.torvilor.weimai.dto.v4.SystemMessage;
import com.torvilor.weimai.util.ImageOptions;

import org.apache.commons.lang3.StringUtils;

/**
 * 系统消息条目
 */
public class SystemMessageItemView extends FrameLayout {
    private SystemMessage message;
    private ImageView portraitView;
    private TextView titleView;
    private TextView timeView, innerTimeView;
    private int position;

    public SystemMessageItemView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.view_sysmsg_item, this);
        setBackgroundColor(getResources().getColor(R.color.bg_sysmsg_item));

        portraitView = (ImageView) findViewById(R.id.iv_portrait);
        innerTimeView = (TextView) findViewById(R.id.tv_timeinner);
        timeView = (TextView) findViewById(R.id.tv_time);
        titleView = (TextView) findViewById(R.id.tv_title);

        setOnClickListener(clickListener);
    }

    private void bindData() {
        ImageLoader.getInstance().displayImage(message.getImg(), portraitView, ImageOptions.getPlainOptions());
        titleView.setText(message.getPush_text());
        // push_time is a string of seconds, multiplied by 1000 to get milliseconds, so "1500"
        // becomes 1500000. A null or non-numeric value throws NumberFormatException while binding.
        timeView.setText(MessageContactItemView.formatTime(getContext(), Long.parseLong(message.getPush_time()) * 1000));
        innerTimeView.setText(MessageContactItemView.formatTime(getContext(), Long.parseLong(message.getPush_time()) * 1000));
    }

    /**
     * A null msg keeps the previous message and views. A non-null one is always rebound, even if
     * it is the same instance.
     */
    public void setMessage(SystemMessage msg, int position) {
        this.position = position;
        if (msg != null) {
            this.message = msg;
            bindData();
        }
    }

    /**
     * A null or empty url is ignored, so the current portrait stays.
     */
    public void setImg(String url) {
        if (StringUtils.isNotEmpty(url)) {
            ImageLoader.getInstance().displayImage(url, portraitView, ImageOptions.getPlainOptions());
        }
    }

    /**
     * Instance field initializers run after super(context) and before initViews in the
     * constructor, so this listener already exists when initViews registers it.
     */
    private OnClickListener clickListener = new OnClickListener() {
        public void onClick(View view) {
            // Does nothing on a tap before any message has been set.
            if (view == SystemMessageItemView.this && message != null) {
                Intent intent = new Intent(getContext(), ItemWebActivity.class);
                intent.putExtra("url", message.getUrl());
                getContext().startActivity(intent);
            }
        }
    };
}
