/*
 * Checks that usage events and crash reports reach the backend by reading the request records it
 * keeps. records() copies the store's list by reflection. since(n) keeps only the entries added
 * after a count taken before an action. find() returns the first record for a path that mentions a
 * text, or fails listing all records. The crash tests call CrashReporter.logCrash directly, with
 * external storage mounted or removed, and check both the report sent and the crash-log directory.
 */
package com.torvilor.weimai.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.torvilor.weimai.AppDriver;
import com.torvilor.weimai.backend.BackendServer;
import com.torvilor.weimai.util.CrashReporter;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Usage statistics reach the stats servers; a crash is written to the crash log and reported. */
@RunWith(RobolectricTestRunner.class)
public class CrashAndStatsTest {

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = AppDriver.backend();
    }

    @Test
    public void usageIsCountedOnStartAndOnLogin() throws Exception {
        int before = records().size();
        AppDriver.startApp();
        AppDriver.settle(500);
        // find() matches against String.valueOf of the whole record. A JSON fragment such as
        // "\"TYPE\":\"OPEN\"" therefore matches wherever it sits, for example inside the request
        // body.
        Map<String, Object> open = find(since(before), "/shop-stats/user_record.json", "\"TYPE\":\"OPEN\"");
        assertTrue(String.valueOf(open.get("request")).contains("\"DEVICE_TYPE\":\"ANDROID\""));
        Map<String, Object> pixel = find(since(before), "/tj.gif", "page_id=app_user");
        assertEquals("1001", pixel.get("stats_id"));

        // A new count is taken before the login, so the records from the app start are not
        // searched for the login events.
        before = records().size();
        AppDriver.login("13800000003", "123456");
        AppDriver.settle(500);
        // The LOGIN record only has to exist. LOGIN_SUCCESS must also carry UID 1003 for the
        // 13800000003 account.
        find(since(before), "/shop-stats/user_record.json", "\"TYPE\":\"LOGIN\"");
        Map<String, Object> success = find(since(before), "/shop-stats/user_record.json", "\"TYPE\":\"LOGIN_SUCCESS\"");
        assertTrue(String.valueOf(success.get("request")), String.valueOf(success.get("request")).contains("\"UID\":\"1003\""));
    }

    @Test
    public void aCrashIsWrittenToTheCrashLogAndReported() throws Exception {
        assertTrue("the app installs its crash handler",
                Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        // With storage mounted, logCrash writes the log file and sends the report. The next test
        // shows that with MEDIA_REMOVED neither happens.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        int before = records().size();
        // what CrashHandler.uncaughtException does before it ends the process
        CrashReporter.logCrash(new IllegalStateException("boom 4711", new RuntimeException("cause 4712")));
        AppDriver.settle(1500);
        // The report to /client/others/crash carries the message. Its string_crash field also
        // holds the cause's message, so the whole cause chain is sent.
        Map<String, Object> report = find(since(before), "/client/others/crash", "boom 4711");
        assertTrue(String.valueOf(report.get("string_crash")).contains("cause 4712"));
        assertNotNull(report.get("phone_os"));

        File[] logs = new File(Environment.getExternalStorageDirectory(), "weimai/crash").listFiles();
        // Exactly one crash-… file is expected under weimai/crash on external storage, holding the
        // exception message.
        assertEquals(1, logs.length);
        assertTrue(logs[0].getName().startsWith("crash-"));
        assertTrue(FileUtils.readFileToString(logs[0], "UTF-8").contains("boom 4711"));
    }

    @Test
    public void withoutExternalStorageACrashIsNeitherLoggedNorSent() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        int before = records().size();
        CrashReporter.logCrash(new IllegalStateException("boom 4713"));
        AppDriver.settle(1000);
        for (Map<String, Object> r : since(before)) {
            assertFalse(String.valueOf(r).contains("boom 4713"));
        }
        // With storage removed, not even the weimai/crash directory is created.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "weimai/crash").exists());
    }

    /** The record the backend kept for this path whose fields mention the text. */
    private static Map<String, Object> find(List<Map<String, Object>> records, String path, String text) {
        for (Map<String, Object> r : records) {
            if (path.equals(r.get("path")) && String.valueOf(r).contains(text)) {
                return r;
            }
        }
        throw new AssertionError("backend saw no " + path + " with " + text + " in " + records);
    }

    /**
     * Returns the records added after an earlier size count. For example, a count of 5 and a
     * current list of 8 gives entries 5, 6 and 7.
     */
    private List<Map<String, Object>> since(int from) throws Exception {
        List<Map<String, Object>> all = records();
        return new ArrayList<Map<String, Object>>(all.subList(from, all.size()));
    }

    /** A copy of what the backend stand-in kept of stats hits, crash reports and feedback (its Store.records). */
    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> records() throws Exception {
        Field storeField = BackendServer.class.getDeclaredField("store");
        storeField.setAccessible(true);
        Object store = storeField.get(backend);
        Field recordsField = store.getClass().getDeclaredField("records");
        recordsField.setAccessible(true);
        // The copy is taken while holding the store's monitor. Callers get a snapshot that later
        // requests do not change.
        synchronized (store) {
            return new ArrayList<Map<String, Object>>((List<Map<String, Object>>) recordsField.get(store));
        }
    }
}
