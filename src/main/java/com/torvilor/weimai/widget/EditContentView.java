/*
 * An EditText that adds nothing beyond the two standard constructors, so it can be created in code
 * or inflated from XML.
 */
package com.torvilor.weimai.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 故事编辑中的文字段输入框
 */
public class EditContentView extends EditText {

    public EditContentView(Context context) {
        super(context);
    }

    public EditContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
