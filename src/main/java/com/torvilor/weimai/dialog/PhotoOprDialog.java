/*
 * Shows a full-screen prompt with two text options, ids from_take and from_photo, both routed to a
 * single caller listener, plus a cancel button that closes the dialog.
 */
package com.torvilor.weimai.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.torvilor.weimai.R;

public class PhotoOprDialog extends Dialog {

    private TextView titleText;
    private TextView takePhotoText;
    private TextView fromPhotoText;
    private Button cancelButton;
    private View.OnClickListener listener;

    public PhotoOprDialog(Context context, View.OnClickListener listener) {
        super(context, R.style.FullScreenDialogTheme);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置宽高属性
        setContentView(R.layout.view_pop_photo_opr);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        takePhotoText = (TextView) findViewById(R.id.from_take);
        fromPhotoText = (TextView) findViewById(R.id.from_photo);
        cancelButton = (Button) findViewById(R.id.pop_cancel);
        titleText = (TextView) findViewById(R.id.title);
        // Both options share one listener, which tells them apart by the clicked view's id. The
        // dialog stays open unless the listener dismisses it, and with a null listener neither
        // option responds.
        if (listener != null) {
            takePhotoText.setOnClickListener(listener);
            fromPhotoText.setOnClickListener(listener);
        }
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
