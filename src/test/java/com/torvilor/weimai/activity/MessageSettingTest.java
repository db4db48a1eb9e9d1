/*
 * Checks the message-settings screen reached from SettingsActivity: its sound and vibrate switches
 * load from the account's push config on the backend. Toggling a switch stores 1 for on or 2 for
 * off in UserPrefs, and the vibrate value decides whether a notification posted for a push carries
 * a vibrate pattern. openFromSettings walks the real navigation each time. isOn reads
 * SwitchButton's private checked field by reflection. push broadcasts a payload to
 * GetuiMsgReceiver and finds the notification it caused.
 */
package com.torvilor.weimai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.torvilor.weimai.AppDriver;
import com.torvilor.weimai.R;
import com.torvilor.weimai.push.getui.GetuiMsgReceiver;
import com.torvilor.weimai.util.NetworkUtil;
import com.torvilor.weimai.util.UserPrefs;
import com.torvilor.weimai.widget.SwitchButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

/** Settings → 消息设置: the switches come from the account's push config on the server and decide ring/vibrate. */
@RunWith(RobolectricTestRunner.class)
public class MessageSettingTest {

    @Before
    public void setUp() throws Exception {
        AppDriver.backend();
        UserPrefs.clearUserSession();
        AppDriver.login("13800000003", "123456");
    }

    @After
    public void tearDown() {
        UserPrefs.setRingSetting(2); // the defaults; UserPrefs outlives this test in the JVM
        UserPrefs.setVibratorSetting(2);
    }

    @Test
    public void ringSwitchIsKeptForTheAccount() throws Exception {
        MessageSettingActivity screen = openFromSettings();
        assertEquals("已启用", ((TextView) screen.findViewById(R.id.tv_notify_status)).getText().toString());
        List<String> labels = AppDriver.texts(screen.getWindow().getDecorView());
        assertTrue(labels.toString(), labels.contains("声音") && labels.contains("振动"));
        SwitchButton ring = (SwitchButton) screen.findViewById(R.id.sb_ring);
        // The starting state comes from the server's config, so the test records it and works from
        // either value.
        boolean was = isOn(ring);

        ring.performClick();
        AppDriver.settle(1500);
        // Turning an on switch off stores 2 and an off switch on stores 1; for example, was = true
        // expects 2.
        assertEquals(was ? 2 : 1, UserPrefs.getRingSetting());

        UserPrefs.setRingSetting(was ? 1 : 2); // another phone: nothing kept locally, the server's config shows
        // The local value was just set to the opposite of what the click stored, so a reopened
        // switch showing !was proves the screen follows the server's config, not the prefs.
        assertEquals(!was, isOn((SwitchButton) openFromSettings().findViewById(R.id.sb_ring)));

        // A fresh screen gives a switch bound to the current config; clicking it restores the
        // server-side setting for later tests.
        ring = (SwitchButton) openFromSettings().findViewById(R.id.sb_ring);
        ring.performClick(); // back as it was
        AppDriver.settle(1500);
        assertEquals(was, isOn(ring));
    }

    @Test
    public void vibrateSwitchDecidesWhetherPushesVibrate() throws Exception {
        // Starts from the local off value, so the checks below do not depend on what an earlier
        // test left.
        UserPrefs.setVibratorSetting(2);
        SwitchButton vibrate = (SwitchButton) openFromSettings().findViewById(R.id.sb_vibrator);
        if (isOn(vibrate)) { // the server's config says on: switch it off first
            vibrate.performClick();
            AppDriver.settle(1000);
        }
        assertEquals(2, UserPrefs.getVibratorSetting());
        // With vibrate off, the notification posted for the push has no vibrate array at all.
        assertNull(push("静音的消息").vibrate);

        // Switching on stores 1, and the next push's notification gets a non-empty vibrate
        // pattern.
        vibrate.performClick();
        AppDriver.settle(1000);
        assertEquals(1, UserPrefs.getVibratorSetting());
        assertTrue(push("会震动的消息").vibrate.length > 0);
    }

    /**
     * Builds a new SettingsActivity, taps the message-setting row and opens the screen that was
     * started; the settle waits for the push-config request to set the switches.
     */
    private static MessageSettingActivity openFromSettings() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        AppDriver.drainStarts(); // drop the screens asked for before this point
        settings.findViewById(R.id.tv_msg_setting).performClick();
        MessageSettingActivity screen = AppDriver.open(AppDriver.waitForStart(settings, 3000));
        AppDriver.settle(1500);
        return screen;
    }

    private static boolean isOn(SwitchButton button) throws Exception {
        // The state comes from SwitchButton's private field named checked; renaming that field
        // makes this helper throw NoSuchFieldException.
        Field f = SwitchButton.class.getDeclaredField("checked");
        f.setAccessible(true);
        return f.getBoolean(button);
    }

    /** A system push through GetuiMsgReceiver; the notification NetworkUtil posts for it. */
    private static Notification push(String text) throws Exception {
        // Sends an explicit broadcast to GetuiMsgReceiver with action 10001 and a JSON payload of
        // type 0 whose desc is the given text; idling the main looper lets the receiver run and
        // post its notification.
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(app, GetuiMsgReceiver.class).putExtra("action", 10001)
                .putExtra("payload", ("{\"type\":0,\"desc\":\"" + text + "\"}").getBytes()));
        shadowOf(Looper.getMainLooper()).idle();
        // NetworkUtil keeps its NotificationManager in a static field, read with f.get(null), and
        // the shadow of that manager lists every notification posted through it.
        Field f = NetworkUtil.class.getDeclaredField("notificationManager");
        f.setAccessible(true);
        List<Notification> all = shadowOf((NotificationManager) f.get(null)).getAllNotifications();
        // Matching on content text keeps the earlier '静音的消息' notification apart from the later
        // one; when nothing matches, the helper fails the test.
        for (Notification n : all) {
            if (text.equals(shadowOf(n).getContentText().toString())) {
                return n;
            }
        }
        throw new AssertionError("no notification shows " + text);
    }
}
