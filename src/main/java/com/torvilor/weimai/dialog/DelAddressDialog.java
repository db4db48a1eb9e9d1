/*
 * Shows a full-screen prompt whose delete button runs the caller's listener and whose cancel
 * button closes the dialog.
 */
package com.torvilor.weimai.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.torvilor.weimai.R;

public class DelAddressDialog extends Dialog {

    private Button deleteButton;
    private Button cancelButton;
    private View.OnClickListener confirmListener;

    public DelAddressDialog(Context context, View.OnClickListener confirmListener) {
        super(context, R.style.FullScreenDialogTheme);
        this.confirmListener = confirmListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_pop_del_address);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        deleteButton = (Button) findViewById(R.id.btn_del_address);
        cancelButton = (Button) findViewById(R.id.pop_cancel);
        // The dialog does not close itself on delete, so the listener has to dismiss it. With a
        // null listener the delete button does nothing.
        if (confirmListener != null) {
            deleteButton.setOnClickListener(confirmListener);
        }

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
