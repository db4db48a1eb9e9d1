/*
 * Base for callbacks that receive network results: subclasses handle data and errors, and can call
 * a shared check that logs the user out on certain error codes.
 */
package com.torvilor.weimai.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;

import com.torvilor.weimai.activity.LoginActivityV2;
import com.torvilor.weimai.util.UserPrefs;

public abstract class MessageHandler {

    /**
     * 处理netapi成功获取获取到的数据
     */
    public abstract void onMessageReceived(Message msg);

    /**
     * 检查是否有异常
     */
    public abstract void onMessageError(Message msg);

    /**
     * 处理异常 如果は 成功的情况 返回true 其它情况 返回false
     */
    protected boolean interceptLogout(Activity act, Message msg) {
        if (null != act && null != msg) {
            // When arg2 is 10009 or 10008, it clears the stored session and the
            // clearPlatSinaCredentials data, broadcasts the logout action, and opens the login
            // screen with the same intent.
            if (msg.arg2 == 10009 || msg.arg2 == 10008)
            {
                UserPrefs.clearUserSession();
                UserPrefs.clearPlatSinaCredentials();
                // 注销
                Intent intent = new Intent();
                intent.setAction("com.torvilor.weimai.action.logout");
                act.sendBroadcast(intent);
                intent.setClass(act, LoginActivityV2.class);
                act.startActivity(intent);
                // false means logout took place; true is returned for every other code and also
                // for null inputs.
                return false;
            }
        }
        return true;
    }
}
