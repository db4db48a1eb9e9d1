/*
 * Gives every screen shared title-bar helpers that look views up by id in the current content and
 * do nothing when the view is missing, so they only work after the layout is set; logout closes
 * the screen unless a subclass overrides it.
 */
package com.torvilor.weimai.ui;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.torvilor.weimai.R;

/**
 * 所有界面的基类：标题栏（android.R.id.title）和返回按钮（R.id.title_left_button）
 */
public class BaseActivity extends FragmentActivity {

    /**
     * 设置标题栏文字
     */
    protected void setTitleText(String title) {
        // A missing view, or one that is not a TextView, leaves the title unchanged.
        View titleView = findViewById(android.R.id.title);
        if (titleView instanceof TextView) {
            ((TextView) titleView).setText(title);
        }
    }

    /**
     * 显示标题栏左边的返回按钮，点击关闭当前界面
     */
    protected void showBackButton() {
        View backButton = findViewById(R.id.title_left_button);
        if (backButton == null) {
            return;
        }
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going through onBackPressed means any subclass override of back handling also
                // runs.
                onBackPressed();
            }
        });
    }

    /**
     * 收到注销广播（LogoutReceiver）时调用，默认关闭当前界面
     */
    public void logout() {
        finish();
    }
}
