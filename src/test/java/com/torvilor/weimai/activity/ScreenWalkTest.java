/*
 * Walks the app as a user would, from the splash screen through the guide, each main tab, a
 * category dialog, sign-in and the shop's product list. After each screen it walks the whole view
 * tree for controls and texts that cannot be seen or touched. Both tap and check rest on shown,
 * which cuts a view's box down to the window and to each scrolling parent. check then uses hit and
 * within to see whether a touch at that middle reaches the view. Faults from every screen gather
 * in one list that is asserted empty only at the end, so one run names all of them.
 */
package com.torvilor.weimai.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.support.v4.view.ViewPager;

import com.torvilor.weimai.AppDriver;
import com.torvilor.weimai.R;
import com.torvilor.weimai.backend.BackendServer;
import com.torvilor.weimai.widget.refresh.PullToRefreshBase;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A phone of 360 by 740 dp: from the launcher, by touch, through the guide, the five tabs, the sign-in and the shop;
 * on each screen every control and text that shows is more than 0 px, on the screen (or in a list or scroller that
 * brings it there) and takes a touch at its middle.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp", shadows = { ScreenWalkTest.FrameworkTabHost.class, ScreenWalkTest.FrameworkTabSpec.class })
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenWalkTest {

    /** Android's own TabHost (Robolectric's keeps the tab indicators out of the TabWidget, so no tab takes a touch). */
    @Implements(TabHost.class)
    public static class FrameworkTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class FrameworkTabSpec {
    }

    /**
     * Native graphics give this test a sandbox of its own, with its own app: the JVM's crash handler goes back to the
     * other tests' app, and the backend's ports are let go if this sandbox holds them.
     */
    private static Thread.UncaughtExceptionHandler crashHandler;

    // Set at the top of the test and stopped in giveBack, which runs after the test even when it
    // fails.
    private BackendServer backend;

    // One line per screen that had faults, each holding that screen's own list; filled by check
    // and read by the last assertion.
    private final List<String> faults = new ArrayList<String>();

    @BeforeClass
    public static void keepCrashHandler() {
        // Taken once, before the test runs, so giveBack puts back the handler from before this
        // sandbox.
        crashHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @After
    public void giveBack() {
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
        backend.stop();
    }

    @Test
    public void everyControlFromTheStartIsOnTheScreenAndTakesATouch() throws Exception {
        backend = AppDriver.backend();
        AppDriver.resetPrefs();
        // setup takes the splash screen through create, start and resume, so its views are laid
        // out before the first check.
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        check(splash);
        GuideActivity guide = AppDriver.open(AppDriver.waitForStart(splash, 15000));
        ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_view_pages);
        // false asks for no smooth scroll, so the last page is current at once, before check walks
        // the screen.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false); // swiped to the last page
        check(guide);
        tap(guide.findViewById(R.id.guide_entrance));
        MainActivityV3 main = AppDriver.open(AppDriver.waitForStart(guide, 5000));
        AppDriver.settle(1500);
        TabWidget tabs = ((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget();
        // Each tab is tapped and then checked; the assert is on the tab view itself, so a tap that
        // misses its indicator fails here.
        for (int i = 0; i < tabs.getTabCount(); i++) {
            tap(tabs.getChildTabViewAt(i));
            AppDriver.settle(1000);
            assertTrue("tab " + i + " is shown", tabs.getChildTabViewAt(i).isSelected());
            check(main);
        }
        tap(tabs.getChildTabViewAt(1));
        tap(main.findViewById(R.id.pagerall)); // 分类: all categories
        // The dialog has its own window, so its decor view is walked, not the activity's.
        check(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "CategoryAllDialog");
        ShadowDialog.getLatestDialog().dismiss();

        tap(tabs.getChildTabViewAt(3));
        tap(main.findViewById(R.id.tv_name)); // 我: 登录
        LoginActivityV2 login = AppDriver.open(AppDriver.waitForStart(main, 5000));
        check(login);
        tap(login.findViewById(R.id.phone_number));
        AppDriver.type(login, R.id.phone_number, "13800000001");
        tap(login.findViewById(R.id.password));
        AppDriver.type(login, R.id.password, "123456"); // Robolectric's focus is only what is set
        tap(login.findViewById(R.id.login));
        main = AppDriver.open(AppDriver.waitForStart(login, 15000));
        AppDriver.settle(1500);
        // Signing in leads to a new main screen, so its tab widget is looked up again; the one
        // held before belongs to the old screen.
        tabs = ((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget();
        tap(tabs.getChildTabViewAt(4));
        AppDriver.settle(1500);
        check(main);
        GridView panel = (GridView) main.findViewById(R.id.gv_panel);
        tap(panel.getChildAt(0)); // 店铺: 商品管理
        ShopProductsActivity products = AppDriver.open(AppDriver.waitForStart(main, 5000));
        AppDriver.settle(1500);
        check(products);
        assertTrue(faults.toString(), faults.isEmpty());
    }

    /** Taps the middle of the view's part on the screen, as a finger does, and lets the screen answer. */
    private static void tap(View view) throws Exception {
        Rect r = shown(view);
        View root = view.getRootView();
        // Both events share t as their down time, and the up comes 50 ms later, so the pair reads
        // as one short press.
        long t = SystemClock.uptimeMillis();
        // The point comes from shown, in window terms, which are the root's own terms. A view
        // wholly off the screen gives an empty rect of all zeros, so the touch then lands at 0,0.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, r.exactCenterX(), r.exactCenterY(), 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, r.exactCenterX(), r.exactCenterY(), 0));
        AppDriver.settle(300);
    }

    /** The part of the view on the screen: inside the window and each list or scroller above it. */
    private static Rect shown(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        Rect r = new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
        View root = view.getRootView();
        // Worked example: in a window 720 px wide, a view at x 680 and 80 px wide runs from 680 to
        // 760. The window cuts it to 680 to 720, a width of 40, and check then reports it off the
        // screen.
        if (!r.intersect(0, 0, root.getWidth(), root.getHeight())) {
            r.setEmpty();
        }
        // Each scrolling parent cuts the rect again to its own box, so a row scrolled out of a
        // list comes back empty. Parents that do not scroll are passed over, and the walk stops
        // where getParent is no longer a View.
        for (Object p = view.getParent(); p instanceof View; p = ((View) p).getParent()) {
            View s = (View) p;
            if (scrolls(s)) {
                s.getLocationInWindow(at);
                if (!r.intersect(at[0], at[1], at[0] + s.getWidth(), at[1] + s.getHeight())) {
                    r.setEmpty();
                }
            }
        }
        return r;
    }

    // Views whose children may sit outside their box until scrolled or paged in.
    private static boolean scrolls(View v) {
        return v instanceof ScrollView || v instanceof HorizontalScrollView || v instanceof AbsListView || v instanceof ViewPager;
    }

    private void check(Activity screen) throws Exception {
        check(screen.getWindow().getDecorView(), screen.getClass().getSimpleName());
    }

    private void check(View window, String screen) throws Exception {
        AppDriver.settle(300);
        List<String> found = new ArrayList<String>();
        check(window, false, found);
        if (!found.isEmpty()) {
            faults.add(screen + ": " + found);
        }
    }

    private static void check(View v, boolean inScroller, List<String> faults) {
        // Returning here skips the children too, so nothing under a hidden or gone view is
        // checked.
        if (v.getVisibility() != View.VISIBLE || v.getParent() instanceof PullToRefreshBase && v instanceof LinearLayout) {
            return; // the pull-to-refresh header and footer show only while pulled
        }
        boolean words = v instanceof TextView && (((TextView) v).length() > 0 || ((TextView) v).getHint() != null);
        // Groups with only an id are not checked themselves, but their children still are.
        boolean control = v.hasOnClickListeners() || words || (v.getId() != View.NO_ID && !(v instanceof ViewGroup));
        if (control) {
            String name = name(v);
            Rect r = shown(v);
            int[] at = new int[2];
            v.getLocationInWindow(at);
            // Only the first matching fault is reported for a view, in this order. A leaf with
            // only an id may be 0 px without fault.
            if (v.getWidth() == 0 || v.getHeight() == 0) {
                if (words || v.hasOnClickListeners()) {
                    faults.add(name + " is 0 px");
                }
            } else if (words && (v.getWidth() <= v.getPaddingLeft() + v.getPaddingRight()
                    || v.getHeight() <= v.getPaddingTop() + v.getPaddingBottom())) {
                faults.add(name + " has no room for its words");
            } else if (words && ((TextView) v).length() > 0 && ((TextView) v).getCurrentTextColor() == behind(v)) {
                faults.add(name + " is in the colour of its background");
            } else if (v.hasOnClickListeners() && !painted(v) && !shows(v)) {
                faults.add(name + " has no word, picture or shape");
            } else if (!inScroller && r.width() * r.height() < v.getWidth() * v.getHeight()) {
                faults.add(name + " is off the screen at " + at[0] + "," + at[1]);
            } else if (!r.isEmpty() && !within(hit(v.getRootView(), r.centerX(), r.centerY()), v)) {
                faults.add(name + " is covered by " + name(hit(v.getRootView(), r.centerX(), r.centerY())));
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                // Children carry inScroller once any view above them scrolls; the scroller itself
                // is judged only by its own parents.
                check(g.getChildAt(i), inScroller || scrolls(v), faults);
            }
        }
    }

    /** The colour the view is drawn on: the nearest plain colour below it, or the window's. */
    private static int behind(View v) {
        // Starts at the view itself, so a text with its own opaque colour background is compared
        // with that. Only fully opaque plain colours count; if no view up to the root has one, 0
        // is returned.
        for (Object p = v; p instanceof View; p = ((View) p).getParent()) {
            Drawable bg = ((View) p).getBackground();
            if (bg instanceof ColorDrawable && Color.alpha(((ColorDrawable) bg).getColor()) == 255) {
                return ((ColorDrawable) bg).getColor();
            }
        }
        return 0;
    }

    /** Whether the view has a background that can be seen (a plain colour made clear does not count). */
    private static boolean painted(View v) {
        Drawable bg = v.getBackground();
        // Any drawable other than a fully clear plain colour counts, even a partly clear colour.
        return bg != null && !(bg instanceof ColorDrawable && Color.alpha(((ColorDrawable) bg).getColor()) == 0);
    }

    /** Whether a view with no background shows something: words, a picture, or children that do. */
    private static boolean shows(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).length() > 0 || ((TextView) v).getHint() != null;
        }
        if (v instanceof ImageView) {
            return ((ImageView) v).getDrawable() != null;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View c = g.getChildAt(i);
                // One child is enough, and children that are not VISIBLE are passed over.
                if (c.getVisibility() == View.VISIBLE && (painted(c) || shows(c))) {
                    return true;
                }
            }
            return false;
        }
        // Any other kind of view, such as a custom one, is taken to draw something; only a plain
        // View is not.
        return v.getClass() != View.class;
    }

    /** The view a touch at x,y (in the window) goes to first: the topmost shown view there, as ViewGroup picks it. */
    private static View hit(View v, int x, int y) {
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            // Goes from the last child to the first, as later children are drawn over earlier ones
            // by default, and follows the first child whose box holds the point. A box takes in
            // its left and top edges but not its right and bottom.
            for (int i = g.getChildCount() - 1; i >= 0; i--) {
                View c = g.getChildAt(i);
                int[] at = new int[2];
                c.getLocationInWindow(at);
                if (c.getVisibility() == View.VISIBLE && x >= at[0] && x < at[0] + c.getWidth() && y >= at[1]
                        && y < at[1] + c.getHeight()) {
                    return hit(c, x, y);
                }
            }
        }
        // When no child holds the point, or v is not a group, v itself takes the touch.
        return v;
    }

    private static boolean within(View inner, View outer) {
        // inner itself counts, so a view is within itself.
        for (Object p = inner; p instanceof View; p = ((View) p).getParent()) {
            if (p == outer) {
                return true;
            }
        }
        return false;
    }

    private static String name(View v) {
        // The id's entry name, after a #, shows which view of the layout failed; a view with no id
        // gets none.
        String id = v.getId() == View.NO_ID ? "" : "#" + v.getResources().getResourceEntryName(v.getId());
        String words = v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "";
        // Example: a TextView with id title and text Hi reads TextView#title 'Hi'.
        return v.getClass().getSimpleName() + id + words;
    }
}
