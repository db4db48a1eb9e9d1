/*
 * A confirm-style dialog whose text, buttons and listeners come from a DialogParams filled by
 * CustomDialogBuilder. create hands the builder's params object to a new dialog, and onCreate
 * applies it to the layout when the dialog is first shown, so builder calls must come before show.
 * Whenever params exist, the negative button is made visible, either calling the given listener or
 * just closing. The positive button appears only when a listener was given. Each button calls its
 * listener first and then dismisses.
 */
package com.torvilor.weimai.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvilor.weimai.R;

import org.apache.commons.lang3.StringUtils;

public class CustomDialog extends Dialog {

    /**
     * Set only by CustomDialogBuilder.create. When it is null, onCreate leaves the layout's
     * defaults and does not change cancelability.
     */
    private DialogParams params;

    public CustomDialog(Context context) {
        super(context, R.style.FullScreenDialogTheme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 设置宽高属性
        setContentView(R.layout.view_custom_dialog);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // 设置标题
        if (params != null) {
            if (StringUtils.isNotEmpty(params.message)) {
                TextView msg = (TextView) findViewById(R.id.tv_msg);
                msg.setText(params.message);
                // The literal message "remove" hides the message view instead of showing that
                // word.
                if (params.message.equals("remove")) {
                    msg.setVisibility(View.GONE);
                }
            }

            // The description view becomes visible only when a non-empty description was set.
            if (StringUtils.isNotEmpty(params.description)) {
                TextView desc = (TextView) findViewById(R.id.tv_desc);
                desc.setVisibility(View.VISIBLE);
                desc.setGravity(Gravity.CENTER);
                desc.setText(params.description);
            }

            if (params.positiveListener != null) {
                TextView btnPositive = (TextView) findViewById(R.id.tv_positive);
                btnPositive.setVisibility(View.VISIBLE);
                btnPositive.setText(params.positiveText);

                // -1 means no color was given, and the layout's color stays. Opaque white,
                // 0xFFFFFFFF, is also -1 as an int, so it is ignored in the same way.
                if (params.positiveTextColor != -1) {
                    btnPositive.setTextColor(params.positiveTextColor);
                }

                btnPositive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener runs before dismiss, so it can still read the dialog's
                        // state.
                        params.positiveListener.onClick(CustomDialog.this, DialogInterface.BUTTON_POSITIVE);
                        dismiss();
                    }
                });
            }

            if (params.negativeListener != null) {
                // Divider between the two buttons, shown only when the negative button has its own
                // listener.
                findViewById(R.id.y_line).setVisibility(View.VISIBLE);

                TextView btnNegative = (TextView) findViewById(R.id.tv_negative);
                btnNegative.setVisibility(View.VISIBLE);
                btnNegative.setText(params.negativeText);

                btnNegative.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        params.negativeListener.onClick(CustomDialog.this, DialogInterface.BUTTON_NEGATIVE);
                        dismiss();
                    }
                });
            } else {
                // Without a listener the negative button still appears, keeps the layout's own
                // text and only closes the dialog.
                TextView btnNegative = (TextView) findViewById(R.id.tv_negative);
                btnNegative.setVisibility(View.VISIBLE);

                btnNegative.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
            }

            // cancelable defaults to false and the builder has no setter for it, so dialogs built
            // by CustomDialogBuilder cannot be closed by back or by taps outside.
            setCancelable(params.cancelable);
        }
    }

    private static class DialogParams {
        public Context context;
        // 标题
        public String message;
        public String description;
        // 按钮1
        public String negativeText;
        public DialogInterface.OnClickListener negativeListener;
        // 按钮2
        public String positiveText;
        public DialogInterface.OnClickListener positiveListener;
        /**
         * -1 stands for no color set; only the three-argument setPositiveButton changes it.
         */
        public int positiveTextColor = -1;
        // 是否可点击空白处消失
        public boolean cancelable;
    }


    public static class CustomDialogBuilder {
        private DialogParams params;

        public CustomDialogBuilder(Context context) {
            params = new DialogParams();
            params.context = context;
        }

        /**
         * setTitle and setMessage write the same field, so whichever is called last decides the
         * text.
         */
        public CustomDialogBuilder setTitle(int title) {
            params.message = params.context.getString(title);
            return this;
        }

        public CustomDialogBuilder setMessage(int message) {
            params.message = params.context.getString(message);
            return this;
        }

        public CustomDialogBuilder setNegativeButton(int text, DialogInterface.OnClickListener listener) {
            params.negativeText = params.context.getString(text);
            params.negativeListener = listener;
            return this;
        }

        public CustomDialogBuilder setPositiveButton(int text, DialogInterface.OnClickListener listener, int color) {
            params.positiveText = params.context.getString(text);
            params.positiveListener = listener;
            params.positiveTextColor = color;
            return this;
        }

        /**
         * message must not be null, since toString is called on it.
         */
        public CustomDialogBuilder setMessage(CharSequence message) {
            params.message = message.toString();
            return this;
        }

        public CustomDialogBuilder setDescription(int description) {
            params.description = params.context.getString(description);
            return this;
        }

        /**
         * A null description is ignored, leaving any earlier description in place.
         */
        public CustomDialogBuilder setDescription(CharSequence description) {
            if (null != description) {
                params.description = description.toString();
            }
            return this;
        }

        public CustomDialogBuilder setPositiveButton(int text, DialogInterface.OnClickListener listener) {
            params.positiveText = params.context.getString(text);
            params.positiveListener = listener;
            return this;
        }

        public CustomDialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            params.positiveText = text.toString();
            params.positiveListener = listener;
            return this;
        }

        public CustomDialog create() {
            // Each call builds a new dialog that shares this builder's params object. Later
            // builder calls therefore also change dialogs that were created earlier but not yet
            // shown.
            CustomDialog dialog = new CustomDialog(params.context);
            dialog.params = params;
            return dialog;
        }

        public CustomDialog show() {
            CustomDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
