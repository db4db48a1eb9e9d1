package com.torvilor.weimai;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torvilor.weimai.activity.GuideActivity;
import com.torvilor.weimai.activity.LoginActivityV2;
import com.torvilor.weimai.activity.MainActivityV3;
import com.torvilor.weimai.activity.OrderMsgListActivity;
import com.torvilor.weimai.activity.SplashScreenActivity;
import com.torvilor.weimai.backend.BackendServer;
import com.torvilor.weimai.util.UserPrefs;
import com.torvilor.weimai.widget.refresh.PullToRefreshListView;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Drives the app as a user does: starts the backend stand-in, the launcher, follows the screens it opens. */
public final class AppDriver {
    private AppDriver() {
    }

    /**
     * BuyTest also calls this mid-test to reach the server's own helpers (the SMS code it sent),
     * so it is called more than once in a test.
     */
    public static BackendServer backend() throws Exception {
        return BackendServer.start();
    }

    /**
     * Forgets what the app kept in its preferences (first open, session): UserPrefs binds one SharedPreferences for
     * the whole JVM, so without this a test would see what an earlier one left.
     */
    public static void resetPrefs() throws Exception {
        // The private static field is looked up by its name, so renaming it in UserPrefs makes
        // this throw NoSuchFieldException. get(null) reads it only because it is static. commit()
        // writes synchronously, so the next test already sees empty preferences; apply() would not
        // guarantee that.
        java.lang.reflect.Field field = UserPrefs.class.getDeclaredField("prefs");
        field.setAccessible(true);
        ((android.content.SharedPreferences) field.get(null)).edit().clear().commit();
    }

    /** Runs the main looper (and its clock) until an activity is started from {@code from}, or the time is up. */
    public static Intent waitForStart(Activity from, long millis) throws InterruptedException {
        // The deadline is wall-clock time, but each pass also advances the paused looper's clock
        // by 50 ms. A 15000 ms budget allows at most 750 passes of at least 20 ms each, so timers
        // up to about 37.5 s of looper time can fire.
        long deadline = System.currentTimeMillis() + millis;
        // This checks before any idling, so a screen that is already queued comes back without
        // moving the clock. Each call takes the entry off the queue.
        Intent next = shadowOf(from).getNextStartedActivity();
        while (next == null && System.currentTimeMillis() < deadline) {
            // idleFor runs what falls due on the main looper. The sleep gives real background
            // threads (HTTP calls) time to answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
            next = shadowOf(from).getNextStartedActivity();
        }
        // This is null when nothing started in time; open() turns that into a failed assertion.
        return next;
    }

    /** Lets the background HTTP calls answer and their callbacks run on the main looper. */
    public static void settle(long millis) throws InterruptedException {
        // This has no early exit and always uses the whole time. settle(1500) is at most 75
        // passes, so it moves the looper clock by at most 3.75 s.
        long deadline = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) throws Exception {
        // A timed-out waitForStart fails here with a message instead of a NullPointerException
        // below.
        assertNotNull("no screen was opened", intent);
        // The intent must name its component: an implicit one (ACTION_DIAL, say) has none and
        // fails here.
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // The intent is passed on so the screen gets its extras. setup() takes it through create,
        // start, resume and visible.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Splash, then the guide on the first run (to its last page and its entrance), then the main screen. */
    public static MainActivityV3 startApp() throws Exception {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // The splash screen gets up to 15 s to hand on to the next screen.
        Activity next = open(waitForStart(splash, 15000));
        // The guide appears only while the preferences still say this is the first run; resetPrefs
        // brings it back.
        if (next instanceof GuideActivity) {
            ViewPager pager = find(next.getWindow().getDecorView(), ViewPager.class);
            // The entrance button is used on the last page, so the pager jumps there before
            // clicking it.
            pager.setCurrentItem(pager.getAdapter().getCount() - 1);
            settle(200);
            next.findViewById(R.id.guide_entrance).performClick();
            next = open(waitForStart(next, 5000));
        }
        // This gives the main screen's first requests time to answer before the caller checks
        // anything.
        settle(1500);
        return (MainActivityV3) next;
    }

    /**
     * Logs in on the login screen with a seed account of the backend stand-in (13800000001 / 123456 has a shop).
     * Forgets any session first, so it waits for this login's session and not one an earlier test left.
     */
    public static void login(String phone, String password) throws Exception {
        // Without this, a token left by an earlier test would end the wait below at once.
        UserPrefs.clearUserSession();
        LoginActivityV2 login = Robolectric.buildActivity(LoginActivityV2.class).setup().get();
        ((EditText) login.findViewById(R.id.phone_number)).setText(phone);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        // the user's cursor is in the password field (Robolectric's ShadowActivity.getCurrentFocus is only what is set)
        shadowOf(login).setCurrentFocus(login.findViewById(R.id.password));
        // The session arrives on a background call, so it is polled below in steps of 100 ms for
        // up to 15 s.
        login.findViewById(R.id.login).performClick();
        long deadline = System.currentTimeMillis() + 15000;
        // The loop waits for both the logged-in flag and a token; only the flag is asserted after
        // it.
        while (!(UserPrefs.isLoggedIn() && UserPrefs.getUserToken() != null) && System.currentTimeMillis() < deadline) {
            settle(100);
        }
        assertNotNull("not logged in", UserPrefs.isLoggedIn() ? "yes" : null);
    }

    /** Logs in with password 123456, then drops the screens it opened (the main screen) from the started list. */
    public static void login(String phone) throws Exception {
        login(phone, "123456");
        // The wait lets the main screen that login opens get queued, so that drainStarts removes
        // it.
        settle(500);
        drainStarts();
    }

    /** Empties Robolectric's started-activity queue (it is the whole app's): drops the screens asked for so far. */
    public static void drainStarts() {
        // Every call removes one entry, so the empty loop body ends once the queue is empty.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            continue;
        }
    }

    /** Runs the main looper until the screen is finishing (15 s at the most), and asserts that it is. */
    public static void waitUntilFinishing(Activity activity) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15000;
        while (!activity.isFinishing() && System.currentTimeMillis() < deadline) {
            settle(100);
        }
        assertTrue("the screen closes", activity.isFinishing());
    }

    /** Drags a finger over the view from fromY down (or up) to toY, as a pull to refresh or to load more does. */
    public static void drag(View view, float fromY, float toY) {
        // All events share downTime t. From y=100 to y=500 the step is 100: moves go to 200, 300,
        // 400 and 500 at t+10 to t+40, and UP comes at t+60. x stays at 100.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        float step = (toY - fromY) / 4;
        for (int i = 1; i <= 4; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 100, fromY + step * i, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    /** Types into the field with this id, with the user's cursor in it. */
    public static void type(Activity activity, int id, String text) {
        EditText field = (EditText) activity.findViewById(id);
        // Focus is set before the text, so code reading getCurrentFocus while the text changes
        // sees this field.
        shadowOf(activity).setCurrentFocus(field);
        field.setText(text);
    }

    /** Clicks the first view (in layout order) that shows exactly this text. */
    public static void clickText(Activity activity, String text) {
        TextView v = findText(activity.getWindow().getDecorView(), text);
        if (v == null) {
            // The visible texts are listed so that a wrong label shows up in the failure message.
            throw new AssertionError("no " + text + " in " + texts(activity.getWindow().getDecorView()));
        }
        v.performClick();
    }

    /** The first text view (in layout order) below root that shows exactly this text, or null. */
    public static TextView findText(View root, String text) {
        // The match is exact and depth-first, so a parent is found before its children.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView f = findText(g.getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** The latest toast's words, plain or in the app's own toast view (ToastUtils); null if none was shown. */
    public static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        View view = toast.getView();
        // If the toast's view lacks tv_pp_txt, it is treated as a plain toast and the shadow's
        // text is used.
        TextView words = view == null ? null : (TextView) view.findViewById(R.id.tv_pp_txt);
        return words != null ? words.getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    /** Adds root and every view below it that is of this type to out, in layout order. */
    @SuppressWarnings("unchecked")
    public static <V extends View> void collect(View root, Class<V> type, List<V> out) {
        // root itself is counted if it matches.
        if (type.isInstance(root)) {
            out.add((V) root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), type, out);
            }
        }
    }

    /** The product titles the shop's product list holds (its rows are built from the adapter; no layout pass). */
    public static List<String> shopProductTitles(Activity products) {
        // Each row is built fresh with getView(i, null, list), because no layout pass has attached
        // any. Rows without item_title are skipped, so the result can be shorter than the adapter.
        ListView list = find(products.findViewById(R.id.list_view), ListView.class);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView t = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.item_title);
            if (t != null) {
                titles.add(t.getText().toString());
            }
        }
        return titles;
    }

    /** Opens the order messages (OrderMsgListActivity) and returns their newest card. */
    public static View newestOrderCard() throws Exception {
        OrderMsgListActivity messages = open(new Intent(RuntimeEnvironment.application, OrderMsgListActivity.class));
        // The messages load over HTTP before the cards exist.
        settle(1500);
        ListView cards = ((PullToRefreshListView) messages.findViewById(R.id.lst_msg)).getRefreshableView();
        // The wrapped adapter includes header rows, so the first card sits at
        // getHeaderViewsCount().
        return cards.getAdapter().getView(cards.getHeaderViewsCount(), null, cards);
    }

    /** Taps the row of the shop's product list whose title is {@code title}. */
    public static void tapShopProduct(Activity products, String title) {
        ListView list = find(products.findViewById(R.id.list_view), ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView t = (TextView) row.findViewById(R.id.item_title);
            if (t != null && t.getText().toString().equals(title)) {
                // The row passed here is the freshly built one, not one attached to the list.
                list.performItemClick(row, i, list.getItemIdAtPosition(i));
                return;
            }
        }
        throw new AssertionError("no row " + title + " in " + shopProductTitles(products));
    }

    /** POSTs the form (name, value, ...) to the backend stand-in at this path; returns its JSON answer. */
    public static JSONObject call(String path, String... kv) throws Exception {
        // kv holds names and values in turns. An odd count throws ArrayIndexOutOfBoundsException,
        // and a null value (no session in callAsUser) throws in encode. Only values are encoded:
        // ("oid","7","comment","a b") gives oid=7&comment=a+b.
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        // The URL gives no port, so HTTP's default port 80 is used.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1" + path).openConnection();
        // Writing a body with doOutput set makes the request a POST.
        c.setDoOutput(true);
        c.getOutputStream().write(body.toString().getBytes("UTF-8"));
        // A body that is not a JSON object throws JSONException.
        return new JSONObject(read(c));
    }

    /** Like {@link #call}, as the signed-in user: the session's id and token go first in the form. */
    public static JSONObject callAsUser(String path, String... kv) throws Exception {
        // With kv = {"oid","7"}, all is {"id", uid, "token", token, "oid", "7"}.
        String[] all = new String[kv.length + 4];
        all[0] = "id";
        all[1] = UserPrefs.getUserId();
        all[2] = "token";
        all[3] = UserPrefs.getUserToken();
        System.arraycopy(kv, 0, all, 4, kv.length);
        return call(path, all);
    }

    /** GETs this path and query from the backend stand-in; returns the body of its answer. */
    public static String get(String pathAndQuery) throws Exception {
        return read((HttpURLConnection) new URL("http://127.0.0.1" + pathAndQuery).openConnection());
    }

    private static String read(HttpURLConnection c) throws Exception {
        // Answers of 400 or more are read from the error stream, so the caller still gets their
        // body instead of an IOException.
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // The bytes are decoded only once they are all read, so a multi-byte character split
        // across two 4096-byte reads still decodes.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    @SuppressWarnings("unchecked")
    public static <V extends View> V find(View root, Class<V> type) {
        // This returns the first match, depth-first and including root itself; it returns null
        // when nothing matches. Callers use the result without a null check.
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
        // An INVISIBLE or GONE view hides its whole subtree. Ancestors above the starting view are
        // not checked.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out.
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
