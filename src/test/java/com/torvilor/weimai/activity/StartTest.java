package com.torvilor.weimai.activity;

import static org.junit.Assert.assertTrue;

import com.torvilor.weimai.AppDriver;
import com.torvilor.weimai.R;
import com.torvilor.weimai.util.UserPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** J1: the launcher checks the version, shows the guide on the first run, then the market feed from the backend. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        AppDriver.backend();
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
}
