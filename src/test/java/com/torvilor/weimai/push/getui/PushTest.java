package com.torvilor.weimai.push.getui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.torvilor.weimai.AppDriver;
import com.torvilor.weimai.activity.ChatRoomAcitivty;
import com.torvilor.weimai.activity.MainActivityV3;
import com.torvilor.weimai.util.NetworkUtil;
import com.torvilor.weimai.util.UserPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

/** Getui pushes (explicit broadcasts to GetuiMsgReceiver) become notifications; the client id is kept. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        AppDriver.backend();
        app = RuntimeEnvironment.getApplication();
        UserPrefs.setRingSetting(2); // Robolectric has no default ringtone (RingtoneManager.getRingtone gives null)
    }

    @Test
    public void systemPushNotifiesAndMarksTheMessageTab() throws Exception {
        // setup() takes the activity through create, start and resume before the push arrives.
        MainActivityV3 main = Robolectric.buildActivity(MainActivityV3.class).setup().get();
        // Count first, because notifications from earlier tests stay on the shared manager.
        int before = notifications().size();
        push("{\"type\":0,\"desc\":\"您有一条新的系统消息\"}");

        assertEquals(before + 1, notifications().size());
        shown("您有一条新的系统消息");
        assertEquals(View.VISIBLE, messageDot(main).getVisibility());
    }

    @Test
    public void chatPushOpensTheChatRoom() throws Exception {
        push("{\"type\":1,\"desc\":\"阿杰: 在吗\",\"fromuid\":\"1002\"}");
        // The shadow of the PendingIntent gives back the Intent it was made from.
        Intent open = shadowOf(shown("阿杰: 在吗").contentIntent).getSavedIntent();
        assertEquals(ChatRoomAcitivty.class.getName(), open.getComponent().getClassName());
        assertEquals("1002", open.getStringExtra("id"));
    }

    @Test
    public void clientIdIsKept() throws Exception {
        Intent intent = new Intent(app, GetuiMsgReceiver.class).putExtra("action", 10002).putExtra("clientid", "cid-42");
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("cid-42", UserPrefs.getGetuiClientId());
    }

    private void push(String json) {
        // getBytes() encodes with the platform charset, so the Chinese text matches only if the
        // receiver decodes with the same one.
        app.sendBroadcast(new Intent(app, GetuiMsgReceiver.class).putExtra("action", 10001)
                .putExtra("payload", json.getBytes()));
        // sendBroadcast only queues the delivery. Idling the main looper runs the receiver before
        // push() returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View messageDot(MainActivityV3 main) throws Exception {
        // Renaming messageDot in MainActivityV3 breaks this lookup at run time, not at compile
        // time.
        Field f = MainActivityV3.class.getDeclaredField("messageDot");
        f.setAccessible(true);
        return (View) f.get(main);
    }

    private static Notification shown(String text) throws Exception {
        for (Notification n : notifications()) {
            if (text.equals(shadowOf(n).getContentText().toString())) {
                return n;
            }
        }
        throw new AssertionError("no notification shows " + text);
    }

    /** NetworkUtil keeps the NotificationManager it got first in this JVM: read what that one shows. */
    private static List<Notification> notifications() throws Exception {
        // The field is static, hence get(null). Renaming it in NetworkUtil breaks this at run
        // time.
        Field f = NetworkUtil.class.getDeclaredField("notificationManager");
        f.setAccessible(true);
        return shadowOf((NotificationManager) f.get(null)).getAllNotifications();
    }
}
