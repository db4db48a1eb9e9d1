/*
 * A story title header that inflates story_title_layout, paints the header and the title field
 * white, sets the hint and text colours from resources, and exposes the title field and its
 * current text.
 */
package com.torvilor.weimai.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.torvilor.weimai.R;

public class StoryTitleView extends LinearLayout {
    // header layout
    private LinearLayout headerLayout;
    // title input
    private EditContentView titleView;

    public StoryTitleView(Context context) {
        super(context);
        initViews();
        // Must run after initViews, because it colours the views that initViews looks up.
        applyColors();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.story_title_layout, this, true);
        headerLayout = (LinearLayout) findViewById(R.id.lwb_header);
        titleView = (EditContentView) findViewById(R.id.lwb_title);
    }

    private void applyColors() {
        headerLayout.setBackgroundColor(Color.WHITE);
        titleView.setBackgroundColor(Color.WHITE);
        titleView.setHintTextColor(getResources().getColor(R.color.content_text_hint));
        titleView.setTextColor(getResources().getColor(R.color.content_text));
    }

    public EditContentView getEditContentView() {
        return titleView;
    }

    /**
     * Returns the field's current text as a String, or an empty string when nothing has been
     * typed.
     */
    public String getTitile() {
        return titleView.getText().toString();
    }
}
