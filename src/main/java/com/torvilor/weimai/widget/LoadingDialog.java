/*
 * A compact loading dialog whose look is picked by a style number, with a square size in dp and an
 * optional message. The constructors only store values. onCreate inflates the layout, applies the
 * message and style, sizes the window and sets its flags. setMessage works both before and after
 * the dialog is created.
 */
package com.torvilor.weimai.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.TextView;

import com.torvilor.weimai.R;
import com.torvilor.weimai.util.DensityUtil;

public class LoadingDialog extends AlertDialog {

    private int style;
    private int size;
    private String message;
    private boolean cancelable;
    private TextView messageView;

    public LoadingDialog(Context context, int theme, boolean cancelable) {
        // The platform dialog gets theme 0; the caller's theme value is kept separately as the
        // style switch used in onCreate.
        super(context, 0);
        this.style = theme;
        this.cancelable = cancelable;
        // Defaults to a 100 dp square.
        size = 100;
    }
    
    public LoadingDialog(Context context, int theme, boolean cancelable, int size) {
        super(context, 0);
        this.style = theme;
        this.cancelable = cancelable;
        this.size = size;
    }
    
    public LoadingDialog(Context context, int theme, boolean cancelable, String message) {
        super(context, 0);
        this.style = theme;
        this.cancelable = cancelable;
        size = 100;
        this.message = message;
    }
    
    public void setMessage(String msg) {
    	message = msg;
    	// Before onCreate the text view does not exist, so the message is only stored and is
    	// applied when the dialog is built.
    	if (messageView != null) {
    		messageView.setText(msg);
    	}
    }
   
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_loading);
        
        messageView = (TextView) findViewById(R.id.custom_loading_text);
        if (message != null && message.length() > 0) {
            messageView.setText(message);
        }
        
        // Style 0 uses the standard loading background, and style 1 a transparent one with light
        // grey text; other values keep the default window background.
        switch (style) {
            case 0:
                getWindow().setBackgroundDrawableResource(R.drawable.bg_custom_loading);
                break;
            case 1:
                getWindow().setBackgroundDrawableResource(R.drawable.bg_transparent_custom_loading);
                messageView.setTextColor(Color.rgb(0xf4, 0xf4, 0xf4));
                break;
            default:
                break;
        }
        
        // Width and height both come from size, converted from dp to pixels, so the dialog is
        // always square.
        getWindow().setLayout(
        		DensityUtil.dip2px(getContext(), size),
        		DensityUtil.dip2px(getContext(), size));
        
        // For a non-cancelable dialog, FLAG_NOT_TOUCH_MODAL lets touches outside the window reach
        // the windows behind it.
        if (!cancelable) {
        	getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        }
        // The dim behind the dialog is always removed.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    };
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    };
}
