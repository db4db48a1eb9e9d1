package com.torvilor.weimai.util;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmsVerificationCodeReader {

    public interface OnCodeReceivedListener {
        /**
         * @param code 短信中的6位码
         */
        public void onCodeReceived(String code);
    }

    //activity引用
    private Activity activity = null;
    //短信观察者
    private SmsObserver observer = null;
    //监听
    private OnCodeReceivedListener listener = null;

    /**
     * 构造函数
     *
     * @param activity 短信回调的Activity
     */
    public SmsVerificationCodeReader(Activity activity) {
        this.activity = activity;
        this.observer = new SmsObserver(new Handler());
    }

    /**
     * 提取6位数字
     */
    public static String extractCode(String messageBody) {
        String verificationCode="";
        if(!isVerificationSms(messageBody)) return verificationCode;

        Matcher m = Pattern.compile("[0-9\\.]+").matcher(messageBody);
        while (m.find()) {
            if(m.group().length()==6){
                verificationCode  = m.group();
            }
        }
        return verificationCode;
    }

    /**
     * 是否是验证码短信
     */
    private static boolean isVerificationSms(String messageBody){
        if(TextUtils.isEmpty(messageBody)) return false;
        if(messageBody.contains("示例验证码")) return true;
        else return false;
    }

    /**
     * 注册短信内容观察者
     */
    public void registerObserver() {
        Uri uri = Uri.parse("content://sms/");
        activity.getContentResolver().registerContentObserver(uri, true, observer);
    }

    /**
     * 短信收到监听
     */
    public void setListener(OnCodeReceivedListener listener) {
        this.listener = listener;
    }

    /**
     * 停止观察
     */
    public void unregisterObserver() {
        activity.getContentResolver().unregisterContentObserver(observer);
    }

    /**
     * 短信观察者
     */
    class SmsObserver extends ContentObserver {
        private Cursor cursor = null;

        public SmsObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            //读取收件箱中的未读短信
            try {
                cursor = activity.getContentResolver().query(Uri.parse("content://sms/inbox"),
                        new String[]{"_id", "address", "read", "body"},
                        " read=?",
                        new String[]{"0"}, "_id"
                                + " desc");
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        while (cursor.moveToNext()) {
                            String smsbody = cursor.getString(cursor
                                    .getColumnIndex("body"));
                            String verificationCode = extractCode(smsbody);
                            if (!TextUtils.isEmpty(verificationCode)) {
                                SmsVerificationCodeReader.this.listener.onCodeReceived(verificationCode);
                            }
                        }
                    }
                }
            } catch (Exception e) {
            } finally {
                if (cursor != null) cursor.close();
            }
        }

    }
}
