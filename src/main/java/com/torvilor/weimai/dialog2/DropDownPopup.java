/*
 * Shows a small wrap-content popup built from one inflated layout whose only wired view, the delay
 * TextView, hands its click to the listener given at construction and then closes the popup. The
 * popup is focusable and has a fully transparent background drawable, so only the inflated layout
 * is visible.
 */
package com.torvilor.weimai.dialog2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torvilor.weimai.R;

@SuppressLint("InflateParams")
public class DropDownPopup extends PopupWindow {
    private View contentView;
    private Context context;
    private View.OnClickListener clickListener;
    private TextView delayView;

    public DropDownPopup(Activity context, View.OnClickListener listener) {
        super(context);
        this.clickListener = listener;
        this.context = context;
        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.dialog_text, null);
        delayView = (TextView) contentView.findViewById(R.id.delay);
        delayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller's listener runs first with the delay view as argument, and dismiss
                // follows, so the listener still sees the popup as showing.
                clickListener.onClick(v);
                DropDownPopup.this.dismiss();
            }
        });
        setContentView(contentView);
        setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0x00000000);

        this.setBackgroundDrawable(dw);
    }
}
