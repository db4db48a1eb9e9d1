package com.torvilor.weimai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;

import com.torvilor.weimai.AppDriver;
import com.torvilor.weimai.R;
import com.torvilor.weimai.util.UserPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J34: the bell on the shop's product list opens the shop notices; reading them clears the count and marks them read. */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest {

    private static final String NOTICE = "欢迎开店！完善店铺信息后就可以分享了。";

    @Before
    public void setUp() throws Exception {
        AppDriver.backend();
        UserPrefs.clearUserSession();
    }

    @Test
    public void j34_readAShopNoticeFromTheBell() throws Exception {
        AppDriver.login("13800000001");
        Robolectric.buildActivity(MainActivityV3.class).setup();
        MainActivityV3.noticeCounts = 2;
        Activity products = Robolectric.buildActivity(ShopProductsActivity.class).setup().get();
        AppDriver.settle(1000);
        products.findViewById(R.id.shop_msg).performClick();
        NoticeActivity notices = AppDriver.open(shadowOf(products).getNextStartedActivity());
        AppDriver.settle(1000);

        assertEquals(0, MainActivityV3.noticeCounts);
        assertNotNull(MainActivityV3.userInbox.get("last"));
        ListView list = AppDriver.find(notices.getWindow().getDecorView(), ListView.class);
        View row = rowWith(list, NOTICE);
        assertTrue(AppDriver.texts(row).contains("优店小助手"));
        list.performItemClick(row, list.getPositionForView(row), list.getItemIdAtPosition(list.getPositionForView(row)));
        Intent web = shadowOf(notices).getNextStartedActivity();
        assertEquals(ItemWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://mall.shop.example/notice/1", web.getStringExtra("url"));
    }

    @Test
    public void offlineTheNoticeScreenShowsTheNetworkError() throws Exception {
        AppDriver.login("13800000001");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        NoticeActivity notices = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        AppDriver.settle(500);
        assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
        assertNull(AppDriver.find(notices.getWindow().getDecorView(), ListView.class));
    }

    private static View rowWith(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppDriver.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text + " in " + AppDriver.texts(list));
    }
}
