/*
 * Posts app notifications and reports whether the system allows them. showNotification builds a
 * notification and adds vibration and the default notification ringtone according to UserPrefs. It
 * posts through a NotificationManager obtained once from AppUtils' context when the class loads.
 * canPostNotifications asks AppOpsManager through reflection and answers true when that lookup
 * fails.
 */
package com.torvilor.weimai.util;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import com.torvilor.weimai.R;
import com.sina.weibo.sdk.utils.MD5;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Random;

public class NetworkUtil {
	/**
	 * Resolved during class initialisation, so AppUtils.getContext() must already return a context
	 * before any member of this class is first touched.
	 */
	private static final NotificationManager notificationManager = (NotificationManager) AppUtils
			.getContext().getSystemService(
					Context.NOTIFICATION_SERVICE);

	private static final Random random = new Random();

	private static void playDefaultRingtone() {
		Uri notification = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		Ringtone r = RingtoneManager.getRingtone(AppUtils.getContext(),
				notification);
		r.play();
	}
	

	/**
	 * Auto-cancel clears the notification when tapped. Only-alert-once keeps sound and vibration
	 * from repeating if the same notification is updated.
	 */
	@SuppressLint("NewApi")
	public static void showNotification(Context context, String message,
			PendingIntent intent) {

		android.support.v4.app.NotificationCompat.Builder builder = new android.support.v4.app.NotificationCompat.Builder(
				context.getApplicationContext()).setContentTitle(context.getText(R.string.app_name))
				.setContentText(message).setSmallIcon(R.drawable.ic_launcher).setAutoCancel(true)
				.setContentIntent(intent).setOnlyAlertOnce(true);

		if (UserPrefs.getVibratorSetting() == 1) {
			// A pattern of 80 ms delay, then 80 ms of vibration.
			builder.setVibrate(new long[] { 80, 80 });
		}

		// The tag is the MD5 of the message and the id is random, and the system matches both
		// together. Posting the same text twice therefore normally adds a second notification
		// instead of replacing the first.
		notificationManager.notify(MD5.hexdigest(message),
				random.nextInt(), builder.build());

		if (UserPrefs.getRingSetting() == 1) {		
			playDefaultRingtone();
		}
	}	

	/**
	 * 
	 * 通过反射 AppOpsManager 判断应用是否允许发送通知.
	 * 
	 * @param context
	 * @return true 允许或无法判断 false 不允许
	 */

    public static boolean canPostNotifications(Context context)
    {
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;
        Class appOpsClass = null; /* Context.APP_OPS_MANAGER */
        // "appops" is the service name behind Context.APP_OPS_MANAGER, passed as a literal string.
        Object appOpsService=context.getSystemService("appops");
        try
        {
            appOpsClass = Class.forName("android.app.AppOpsManager");
            Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
            Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");

            // For a static field the argument to get is ignored; this reads the op code constant.
            int value = (Integer)opPostNotificationValue.get(Integer.class);
            // checkOpNoThrow returns 0, MODE_ALLOWED, when the op is permitted. Every other mode
            // yields false.
            return ((Integer)checkOpNoThrowMethod.invoke(appOpsService, value, uid, pkg) == 0);
        }
        catch (ClassNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (NoSuchMethodException e)
        {
            e.printStackTrace();
        }
        catch (NoSuchFieldException e)
        {
            e.printStackTrace();
        }
        catch (InvocationTargetException e)
        {
            e.printStackTrace();
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
        // Reached only after one of the caught reflection failures, which counts as allowed.
        return true;
    }
}
