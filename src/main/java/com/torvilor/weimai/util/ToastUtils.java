/*
 * Shows custom-layout toasts through one shared static Toast. Each showToast call cancels and
 * drops the previous toast, inflates a fresh view from vw_common_toast, and fills in the icon and
 * text. It then sets an animation style by reflection and shows the toast centered for a short
 * time. Empty or null content shows nothing and returns null.
 */
package com.torvilor.weimai.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torvilor.weimai.R;

import org.apache.commons.lang3.StringUtils;

public class ToastUtils {
    /**
     * The last toast shown, kept so the next call or cancel() can dismiss it.
     */
    private static Toast toast = null;

    /**
     * 弹出提示,用于替换Toast.makeText...
     */
    @SuppressLint("InflateParams")
    public static Toast showToast(Context con, int id, String content) {
        Toast result = null;
        if (!StringUtils.isEmpty(content)) {
            // Cancelling first stops toasts from queueing up behind each other, so only the newest
            // message is visible.
            if (toast != null) {
                cancel();
                toast = null;
            }
            if (toast == null) {
                // Using the application context keeps the stored toast from holding on to the
                // caller's activity.
                toast = new Toast(con.getApplicationContext());
                LayoutInflater inflater = (LayoutInflater) con
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View viewTemp = inflater.inflate(R.layout.vw_common_toast, null);

                toast.setView(viewTemp);
            }
            View v = toast.getView();
            ImageView iv = (ImageView) v.findViewById(R.id.iv_pp_img);
            // An id of 0 keeps the image the layout already shows.
            if (id != 0) {
                iv.setImageResource(id);
            }
            TextView textView = (TextView) v.findViewById(R.id.tv_pp_txt);
            textView.setText(content);
            setToastAnimation(toast, R.style.Lite_Animation_Toast);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.show();
            result = toast;
        }
        return result;
    }


    public static Toast showToast(Context context, String content) {
        return showToast(context, 0, content);
    }

    public static void cancel() {
        if (toast != null) {
            toast.cancel();
        }
    }

    /**
     * 反射设置Toast动画
     */
    public static void setToastAnimation(Toast toast,
                                         int layoutParamsWindowAnimations) {
        try {
            // The animation sits in internal Toast fields reached by name; if either field is
            // missing, nothing changes, and any exception is printed so the toast keeps its
            // default animation.
            Object mTN = ReflectUtils.getField(toast, "mTN");
            if (mTN != null) {
                Object mParams = ReflectUtils.getField(mTN, "mParams");
                if (mParams != null
                        && mParams instanceof WindowManager.LayoutParams) {
                    WindowManager.LayoutParams params = (WindowManager.LayoutParams) mParams;
                    params.windowAnimations = layoutParamsWindowAnimations;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
