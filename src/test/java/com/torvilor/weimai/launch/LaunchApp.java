package com.torvilor.weimai.launch;

import android.widget.TabHost;

import com.torvilor.weimai.AppDriver;
import com.torvilor.weimai.activity.MainActivityV3;
import com.torvilor.weimai.fragment.MessagesTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Not a test (its name matches none of surefire's includes): started by AppLauncher.main().
 * Brings the backend stand-in up, starts the app from its launcher as a user does, follows it into the
 * main screen and prints what each tab shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MessagesTest.FrameworkQueryHandler.class) // AsyncQueryHandler hands over a null cursor, as Android's does
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        AppDriver.backend();
        MainActivityV3 main = AppDriver.startApp();
        System.out.println("[launch] activity = " + main.getClass().getName());
        TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
        // Robolectric's TabHost keeps the tabs without adding their views to the TabWidget: walk them by index
        for (int i = 0; i < 5; i++) {
            tabs.setCurrentTab(i);
            // A tab loads its data once shown, so wait before reading its texts.
            AppDriver.settle(1500);
            System.out.println("[tab] " + tabs.getCurrentTabTag());
            for (String text : AppDriver.texts(main.findViewById(com.torvilor.weimai.R.id.main_tab_content))) {
                System.out.println("[text]   " + text);
            }
        }
    }
}
