/*
 * Edits one story. The title and cover are header views above the content list, and the Done
 * button packs them into a result. The cover is set from the cropping screen's "output" extra when
 * request 1008 returns OK. done requires a title and drops content entries that have neither text
 * nor image.
 */
package com.torvilor.weimai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.torvilor.weimai.R;
import com.torvilor.weimai.dto.StoryItemDTO;
import com.torvilor.weimai.model.StoryItemData;
import com.torvilor.weimai.ui.BaseActivity;
import com.torvilor.weimai.util.ToastUtils;
import com.torvilor.weimai.widget.StoryContentView;
import com.torvilor.weimai.widget.StoryCoverView;
import com.torvilor.weimai.widget.StoryTitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑商品故事：标题、封面（ChangeShopBackgroundActivity 裁剪，请求码 1008）、图文内容。
 * 完成后返回 "stories"（只含这一个故事的 ArrayList&lt;StoryItemDTO&gt;）。
 */
public class StoryActivity extends BaseActivity {

    private StoryTitleView titleView;
    private StoryCoverView coverView;
    private StoryContentView contentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_story);
        titleView = new StoryTitleView(this);
        coverView = new StoryCoverView(this);
        contentView = (StoryContentView) findViewById(R.id.lwb_content);
        // Headers are added before setup, title first and then cover. onEditTouched relies on the
        // header count to find the first content row.
        contentView.addHeaderView(titleView);
        contentView.addHeaderView(coverView);
        contentView.setup();
        setTitleText("编辑故事");
        showBackButton();
        TextView doneButton = (TextView) findViewById(R.id.title_right_button);
        doneButton.setText("完成");
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done();
            }
        });
    }

    /**
     * 点了还空着的正文：把正文滚到最上面，方便输入
     */
    public void onEditTouched() {
        // The header count equals the index of the first content row, for example 2 with title and
        // cover.
        contentView.setSelection(contentView.getHeaderViewsCount());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled crop or an empty output leaves the current cover in place.
        if (requestCode == 1008 && resultCode == RESULT_OK && data != null) {
            String output = data.getStringExtra("output");
            if (!TextUtils.isEmpty(output)) {
                coverView.setCover(output);
            }
        }
    }

    private void done() {
        String title = titleView.getTitile();
        if (TextUtils.isEmpty(title)) {
            ToastUtils.showToast(this, "请输入故事标题");
            return;
        }
        List<StoryItemData> items = new ArrayList<StoryItemData>();
        for (StoryItemData item : contentView.getItems()) {
            // Keeps an entry if it has text or an image. For example, a blank text row is dropped
            // and an image-only row is kept.
            if (!TextUtils.isEmpty(item.getText()) || !TextUtils.isEmpty(item.getImage())) {
                items.add(item);
            }
        }
        StoryItemDTO story = new StoryItemDTO();
        story.setTitle(title);
        // No check is made on the cover; the story carries whatever getCover returns.
        story.setCover(coverView.getCover());
        story.setItems(items);
        // An ArrayList is Serializable, so it can go into the result Intent as an extra.
        ArrayList<StoryItemDTO> stories = new ArrayList<StoryItemDTO>();
        stories.add(story);
        Intent data = new Intent();
        data.putExtra("stories", stories);
        setResult(RESULT_OK, data);
        finish();
    }
}
