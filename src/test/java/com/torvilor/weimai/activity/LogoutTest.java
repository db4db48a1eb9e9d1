/*
 * Drives two logout paths with Robolectric against the backend from AppDriver: tapping quit in
 * SettingsActivity, and a session whose token the backend replaced when the same account logged in
 * again. Each test logs in and builds MainActivityV3. It then checks that UserPrefs no longer
 * reports a login, that Main is finishing, and that LoginActivityV2 is the next screen started.
 * setUp clears the session first, so a login from an earlier test cannot satisfy these checks.
 */
package com.torvilor.weimai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TabHost;

import com.torvilor.weimai.AppDriver;
import com.torvilor.weimai.R;
import com.torvilor.weimai.util.UserPrefs;
import com.torvilor.weimai.widget.MeFirmView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Log out from the settings, and the forced log-out when the server no longer takes the token. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    @Before
    public void setUp() throws Exception {
        AppDriver.backend();
        UserPrefs.clearUserSession();
    }

    @Test
    public void quitInSettingsClearsTheSessionAndClosesMain() throws Exception {
        AppDriver.login("13800000003", "123456");
        MainActivityV3 main = Robolectric.buildActivity(MainActivityV3.class).setup().get();
        AppDriver.drainStarts(); // the Main the login screen asked for is this one
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
        AppDriver.settle(1500);
        AppDriver.find(main.getWindow().getDecorView(), MeFirmView.class).findViewById(R.id.type_sets).performClick();
        // waitForStart returns the Intent that Main fired for the click, and open turns it into a
        // running SettingsActivity whose quit row can be checked.
        SettingsActivity settings = AppDriver.open(AppDriver.waitForStart(main, 3000));
        View quit = settings.findViewById(R.id.tv_quit);
        assertEquals(View.VISIBLE, quit.getVisibility());

        // One click is expected to clear the session, broadcast the logout that finishes Main, and
        // start the login screen from Settings itself.
        quit.performClick();
        AppDriver.settle(500);
        assertFalse(UserPrefs.isLoggedIn());
        assertEquals("no token kept (the default)", "123", UserPrefs.getUserToken());
        assertTrue("Main closes on the logout broadcast", main.isFinishing());
        Intent next = AppDriver.waitForStart(settings, 1000);
        assertEquals(LoginActivityV2.class.getName(), next.getComponent().getClassName());
        LoginActivityV2 login = AppDriver.open(next);
        assertFalse("the login screen stays", login.isFinishing());
    }

    @Test
    public void tokenTakenOverElsewhereLogsOutOnTheNextCall() throws Exception {
        AppDriver.login("13800000003", "123456");
        // The first login's id and token are kept so they can be written back after the second
        // login makes the backend issue a new token.
        String id = UserPrefs.getUserId();
        String oldToken = UserPrefs.getUserToken();
        UserPrefs.clearUserSession();
        AppDriver.login("13800000003", "123456"); // the same account logs in on another phone: a new token
        UserPrefs.setUserCredentials(id, oldToken); // this phone still holds the old one
        MainActivityV3 main = Robolectric.buildActivity(MainActivityV3.class).setup().get();
        AppDriver.settle(500);
        // Discards the starts Main made while loading, so the wait below sees only what
        // BindInfoActivity leads to.
        AppDriver.drainStarts();

        // Opening BindInfoActivity with a null shop_info makes the next server call with the stale
        // token; within 10 s the app should drop the session and start the login screen.
        ActivityController<BindInfoActivity> bind = Robolectric.buildActivity(BindInfoActivity.class,
                new Intent().putExtra("shop_info", (java.io.Serializable) null)).setup();
        Intent next = AppDriver.waitForStart(bind.get(), 10000);
        assertEquals(LoginActivityV2.class.getName(), next.getComponent().getClassName());
        assertFalse(UserPrefs.isLoggedIn());
        assertTrue("Main closes on the logout broadcast", main.isFinishing());
    }
}
