package com.torvilor.weimai;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.torvilor.weimai.activity.GuideActivity;
import com.torvilor.weimai.activity.LoginActivityV2;
import com.torvilor.weimai.activity.MainActivityV3;
import com.torvilor.weimai.activity.SplashScreenActivity;
import com.torvilor.weimai.backend.BackendServer;
import com.torvilor.weimai.util.UserPrefs;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Drives the app as a user does: starts the backend stand-in, the launcher, follows the screens it opens. */
public final class AppDriver {
    private AppDriver() {
    }

    public static BackendServer backend() throws Exception {
        return BackendServer.start();
    }

    /**
     * Forgets what the app kept in its preferences (first open, session): UserPrefs binds one SharedPreferences for
     * the whole JVM, so without this a test would see what an earlier one left.
     */
    public static void resetPrefs() throws Exception {
        java.lang.reflect.Field field = UserPrefs.class.getDeclaredField("prefs");
        field.setAccessible(true);
        ((android.content.SharedPreferences) field.get(null)).edit().clear().commit();
    }

    /** Runs the main looper (and its clock) until an activity is started from {@code from}, or the time is up. */
    public static Intent waitForStart(Activity from, long millis) throws InterruptedException {
        long deadline = System.currentTimeMillis() + millis;
        Intent next = shadowOf(from).getNextStartedActivity();
        while (next == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
            next = shadowOf(from).getNextStartedActivity();
        }
        return next;
    }

    /** Lets the background HTTP calls answer and their callbacks run on the main looper. */
    public static void settle(long millis) throws InterruptedException {
        long deadline = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) throws Exception {
        assertNotNull("no screen was opened", intent);
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Splash, then the guide on the first run (to its last page and its entrance), then the main screen. */
    public static MainActivityV3 startApp() throws Exception {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Activity next = open(waitForStart(splash, 15000));
        if (next instanceof GuideActivity) {
            ViewPager pager = find(next.getWindow().getDecorView(), ViewPager.class);
            pager.setCurrentItem(pager.getAdapter().getCount() - 1);
            settle(200);
            next.findViewById(R.id.guide_entrance).performClick();
            next = open(waitForStart(next, 5000));
        }
        settle(1500);
        return (MainActivityV3) next;
    }

    /** Logs in on the login screen with a seed account of the backend stand-in (13800000001 / 123456 has a shop). */
    public static void login(String phone, String password) throws Exception {
        LoginActivityV2 login = Robolectric.buildActivity(LoginActivityV2.class).setup().get();
        ((EditText) login.findViewById(R.id.phone_number)).setText(phone);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        // the user's cursor is in the password field (Robolectric's ShadowActivity.getCurrentFocus is only what is set)
        shadowOf(login).setCurrentFocus(login.findViewById(R.id.password));
        login.findViewById(R.id.login).performClick();
        long deadline = System.currentTimeMillis() + 15000;
        while (!UserPrefs.isLoggedIn() && System.currentTimeMillis() < deadline) {
            settle(100);
        }
        assertNotNull("not logged in", UserPrefs.isLoggedIn() ? "yes" : null);
    }

    @SuppressWarnings("unchecked")
    public static <V extends View> V find(View root, Class<V> type) {
        if (type.isInstance(root)) {
            return (V) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                V found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts of the visible views, in layout order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<String>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }
}
