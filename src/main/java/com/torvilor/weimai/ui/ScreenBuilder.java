package com.torvilor.weimai.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvilor.weimai.R;

/**
 * 在代码里搭建简单界面（没有布局文件的界面用）：标题栏 + 竖直排列的文字、按钮、输入框。
 * 标题栏使用通用的 id：R.id.title_left_button、android.R.id.title、R.id.title_right_button。
 */
public final class ScreenBuilder {

    private ScreenBuilder() {
    }

    public static int dp(Context context, int value) {
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 整页：标题栏 + 内容区，返回内容区（竖直 LinearLayout，外层 root 通过 getParent() 取得）
     */
    public static LinearLayout page(Context context) {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        LinearLayout titleBar = new LinearLayout(context);
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        titleBar.addView(titleText(context, R.id.title_left_button, "返回"),
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView title = titleText(context, android.R.id.title, "");
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setSingleLine(true);
        titleBar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        titleBar.addView(titleText(context, R.id.title_right_button, ""),
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(context, 48)));
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return content;
    }

    /** page() 返回的内容区所在的整页视图，用于 setContentView */
    public static View rootOf(LinearLayout content) {
        return (View) content.getParent();
    }

    private static TextView titleText(Context context, int id, String text) {
        TextView view = new TextView(context);
        view.setId(id);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setPadding(dp(context, 12), 0, dp(context, 12), 0);
        return view;
    }

    /** 一行文字 */
    public static TextView text(LinearLayout parent, String text) {
        Context context = parent.getContext();
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        view.setPadding(dp(context, 16), dp(context, 10), dp(context, 16), dp(context, 10));
        parent.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    /** 可点击的一行 */
    public static TextView button(LinearLayout parent, String text, View.OnClickListener listener) {
        TextView view = text(parent, text);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setMinHeight(dp(parent.getContext(), 48));
        view.setOnClickListener(listener);
        return view;
    }

    /** 输入框 */
    public static EditText input(LinearLayout parent, String hint) {
        Context context = parent.getContext();
        EditText view = new EditText(context);
        view.setHint(hint);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(dp(context, 16), dp(context, 6), dp(context, 16), dp(context, 6));
        parent.addView(view, params);
        return view;
    }
}
