/*
 * Shows a full-screen prompt with one action button (id fav_cancel) wired to the caller's listener
 * and a cancel button that closes the dialog.
 */
package com.torvilor.weimai.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.torvilor.weimai.R;

public class FavOprDialog extends Dialog {

    private Button favCancelButton;
    private Button cancelButton;
    private View.OnClickListener listener;

    public FavOprDialog(Context context, View.OnClickListener listener) {
        super(context, R.style.FullScreenDialogTheme);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置宽高属性
        setContentView(R.layout.view_pop_fav_opr);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        favCancelButton = (Button) findViewById(R.id.fav_cancel);
        cancelButton = (Button) findViewById(R.id.pop_cancel);
        // Only the action button is bound to the listener, and the dialog does not dismiss itself
        // for it, so the listener must close it if needed. With a null listener that button does
        // nothing.
        if (listener != null) {
            favCancelButton.setOnClickListener(listener);
        }
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
