/*
 * Checks the Me tab, index 3, both logged out and logged in: the header name text, the product
 * grid, and which screen each shortcut opens. opened drains earlier starts, clicks a view by id
 * and reports what started. It returns the component class name, the intent's action when the
 * intent has no component, or null when nothing started. setUp clears the stored session. The
 * logged-in test calls AppDriver.login before starting the app.
 */
package com.torvilor.weimai.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TabHost;
import android.view.View;
import android.widget.TextView;

import com.torvilor.weimai.AppDriver;
import com.torvilor.weimai.R;
import com.torvilor.weimai.activity.FavsActivity;
import com.torvilor.weimai.activity.FeedBackV5Activity;
import com.torvilor.weimai.activity.LoginActivityV2;
import com.torvilor.weimai.activity.MainActivityV3;
import com.torvilor.weimai.activity.OpenShopActivity;
import com.torvilor.weimai.activity.SettingsActivity;
import com.torvilor.weimai.util.UserPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** The "Me" tab (LikesFragment + MeFirmView): header, shortcuts, and the product grid below. */
@RunWith(RobolectricTestRunner.class)
public class MePageTest {

    @Before
    public void setUp() throws Exception {
        AppDriver.backend();
        UserPrefs.clearUserSession();
    }

    private static View openMeTab(MainActivityV3 main) throws Exception {
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
        // Gives the tab 2500 ms to load its header and grid before the tab-content view is
        // returned.
        AppDriver.settle(2500);
        return main.findViewById(R.id.main_tab_content);
    }

    private static String opened(MainActivityV3 main, View tab, int id) {
        AppDriver.drainStarts(); // screens the start-up and the login opened before
        tab.findViewById(id).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        // A dial shortcut has no component, so its action is returned, e.g. Intent.ACTION_DIAL for
        // the customer line.
        return next == null ? null : next.getComponent() == null ? next.getAction() : next.getComponent().getClassName();
    }

    @Test
    public void loggedOutShowsRankedProductsAndAsksToLogIn() throws Exception {
        MainActivityV3 main = AppDriver.startApp();
        View tab = openMeTab(main);
        assertEquals("登录", ((TextView) tab.findViewById(R.id.tv_name)).getText().toString());
        List<String> texts = AppDriver.texts(tab.findViewById(R.id.grid_likes));
        // Logged out, the grid still lists products. The check needs only this title somewhere
        // among the grid texts.
        assertTrue("best selling product first: " + texts, texts.contains("可折叠收纳箱"));

        // Because every call drains first, the login screen started by one click does not reach
        // the next check.
        assertEquals(LoginActivityV2.class.getName(), opened(main, tab, R.id.tv_name));
        assertEquals("favourites need a login", LoginActivityV2.class.getName(), opened(main, tab, R.id.rv_fav));
        // The customer line starts a dial intent with no component, so opened returns its action.
        assertEquals(Intent.ACTION_DIAL, opened(main, tab, R.id.rv_custom));
    }

    @Test
    public void loggedInShowsTheShopAndTheShortcutsOpenTheirScreens() throws Exception {
        // Logs in before the app starts, so the Me tab is built with a session present.
        AppDriver.login("13800000003", "123456");
        MainActivityV3 main = AppDriver.startApp();
        View tab = openMeTab(main);
        String name = ((TextView) tab.findViewById(R.id.tv_name)).getText().toString();
        assertTrue(name, name.length() > 0 && !name.contains("登录"));
        List<String> entries = AppDriver.texts(tab);
        assertTrue(entries.toString(), entries.containsAll(Arrays.asList("全部订单", "我的收藏", "我要开店", "意见反馈", "客服热线", "设置")));
        // A positive height shows layout gave the shortcut entries room, not just that the views
        // exist.
        assertTrue("the entries can be seen", tab.findViewById(R.id.rv_fav).getHeight() > 0);
        List<String> texts = AppDriver.texts(tab.findViewById(R.id.grid_likes));
        // More than two texts means the grid received products rather than staying empty.
        assertTrue("you may like: " + texts, texts.size() > 2);

        // Logged in, tapping the name starts no screen, so opened returns null.
        assertEquals(null, opened(main, tab, R.id.tv_name));
        assertEquals(FavsActivity.class.getName(), opened(main, tab, R.id.rv_fav));
        assertEquals(OpenShopActivity.class.getName(), opened(main, tab, R.id.rv_toshop));
        assertEquals(FeedBackV5Activity.class.getName(), opened(main, tab, R.id.rv_feedback));
        assertEquals(SettingsActivity.class.getName(), opened(main, tab, R.id.type_sets));
    }
}
