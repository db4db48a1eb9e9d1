/*
 * Adds two things to the shared base activity: a gesture that closes the screen on a swipe from
 * the left edge, and a default back action for the title bar's left button. It also has small
 * title helpers and a check that turns two server error codes into a logout and a jump to the
 * login screen. The gesture is watched in dispatchTouchEvent, before any child view sees the
 * events.
 */
package com.torvilor.weimai.widget.swipe.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import com.torvilor.weimai.R;
import com.torvilor.weimai.activity.LoginActivityV2;
import com.torvilor.weimai.ui.BaseActivity;
import com.torvilor.weimai.util.UserPrefs;

/**
 * 可从屏幕左边缘向右滑动关闭的界面
 */
public class SwipeBackActivity extends BaseActivity {

    /** 左边缘触发区域宽度（dp） */
    private static final int EDGE_SIZE_DP = 24;

    /**
     * Where the current gesture started; these values only matter while trackingSwipe is true.
     */
    private float downX;
    private float downY;
    private boolean trackingSwipe;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs once onCreate has set the content view, so the title button already exists. A
        // listener that the subclass set itself is left in place.
        View backButton = findViewById(R.id.title_left_button);
        if (backButton != null && !backButton.hasOnClickListeners()) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float density = getResources().getDisplayMetrics().density;
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            downX = ev.getX();
            downY = ev.getY();
            // Only gestures that begin inside the edge strip are tracked; at density 2 that strip
            // is the left 48 px.
            trackingSwipe = downX <= EDGE_SIZE_DP * density;
            break;
        case MotionEvent.ACTION_UP:
            if (trackingSwipe) {
                trackingSwipe = false;
                float dx = ev.getX() - downX;
                float dy = Math.abs(ev.getY() - downY);
                int width = getWindow().getDecorView().getWidth();
                // Closes when the finger moved right by more than a third of the window width and
                // drifted vertically by less than half of that distance. For a window 1080 px
                // wide, dx must exceed 360; at dx 400, dy must stay under 200.
                if (dx > width / 3 && dy < dx / 2) {
                    finish();
                    // Consumes the up event so that no child treats the swipe as a click.
                    return true;
                }
            }
            break;
        case MotionEvent.ACTION_CANCEL:
            trackingSwipe = false;
            break;
        default:
            break;
        }
        return super.dispatchTouchEvent(ev);
    }

    protected void setHeaderTitle(String title) {
        setTitleText(title);
    }

    protected void initTitleBar() {
        showBackButton();
    }

    protected void initBackButton() {
        showBackButton();
    }

    protected void setupTitleBar() {
        showBackButton();
    }

    /**
     * 接口出错时是否需要提示；登录失效（10008/10009）时清除登录信息并跳到登录界面，不再提示
     */
    protected boolean shouldShowError(Context context, Message msg) {
        if (msg != null && (msg.arg2 == 10008 || msg.arg2 == 10009)) {
            UserPrefs.clearUserSession();
            UserPrefs.clearPlatSinaCredentials();
            // The same intent first goes out as the logout broadcast. It then gets an explicit
            // target class and starts the login screen, still carrying that action.
            Intent intent = new Intent();
            intent.setAction("com.torvilor.weimai.action.logout");
            context.sendBroadcast(intent);
            intent.setClass(context, LoginActivityV2.class);
            context.startActivity(intent);
            return false;
        }
        return true;
    }
}
