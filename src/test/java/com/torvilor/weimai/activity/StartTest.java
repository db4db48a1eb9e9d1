/*
 * Drives the app's launch through Robolectric against the backend that AppDriver.backend()
 * returns, with the stored preferences reset before each test. The first test starts the main
 * screen from a first open. It then checks that the guide cleared the first-open flag and that the
 * market feed shows a product title. The second test edits the backend store's version map by
 * reflection so the splash screen offers a forced update. It then follows the update dialog to the
 * install intent for the downloaded package, and puts the version map back in a finally block.
 */
package com.torvilor.weimai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.torvilor.weimai.AppDriver;
import com.torvilor.weimai.R;
import com.torvilor.weimai.backend.BackendServer;
import com.torvilor.weimai.util.UserPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

/** The launcher checks the version, shows the guide on the first run, then the market feed from the backend. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = AppDriver.backend();
        // Resetting the preferences makes UserPrefs.isFirstOpen() true again, which the first test
        // asserts before it starts the app.
        AppDriver.resetPrefs();
    }

    @Test
    public void firstRunGoesThroughTheGuideIntoTheMarketFeed() throws Exception {
        assertTrue(UserPrefs.isFirstOpen());
        MainActivityV3 main = AppDriver.startApp();
        assertTrue("the guide marks the first open as done", !UserPrefs.isFirstOpen());
        List<String> texts = AppDriver.texts(main.findViewById(R.id.main_tab_content));
        assertTrue(texts.toString(), texts.contains("日式陶瓷碗 限时七折"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aForcedUpdateDownloadsTheNewVersion() throws Exception {
        // The version map is private inside the backend's store object, so it is reached by
        // reflection. Version 9.0 with force true makes the splash screen show the update dialog
        // instead of moving on.
        Field f = BackendServer.class.getDeclaredField("store");
        f.setAccessible(true);
        Object store = f.get(backend);
        f = store.getClass().getDeclaredField("version");
        f.setAccessible(true);
        Map<String, Object> version = (Map<String, Object>) f.get(store);
        synchronized (store) {
            version.put("version", "9.0");
            version.put("force", true);
        }
        try {
            SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
            // The version check answers asynchronously, so the test waits before reading
            // ShadowDialog.getLatestDialog(). Reading it earlier could give no dialog at all.
            AppDriver.settle(1500);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // 立即更新
            // The download runs before the install intent is started, which is why the wait is up
            // to 10 s. The intent's data path names the downloaded file, so its length must be
            // above zero.
            Intent install = AppDriver.waitForStart(splash, 10000);
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertTrue("downloaded", new java.io.File(install.getData().getPath()).length() > 0);
        } finally {
            // Runs even when an assertion fails, so version 9.0 with force true is not left in the
            // backend store after this test.
            synchronized (store) {
                version.put("version", "1.0");
                version.put("force", false);
            }
        }
    }
}
