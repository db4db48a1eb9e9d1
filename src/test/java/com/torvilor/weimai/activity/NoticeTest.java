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
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torvilor.weimai.AppDriver;
import com.torvilor.weimai.R;
import com.torvilor.weimai.util.UserPrefs;
import com.torvilor.weimai.widget.badge.BadgeView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The bell on the shop's product list counts the unread shop notices and opens them; reading them clears the count. */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest {

    private static final String NOTICE = "欢迎开店！完善店铺信息后就可以分享了。";

    @Before
    public void setUp() throws Exception {
        AppDriver.backend();
        UserPrefs.clearUserSession();
    }

    @Test
    public void readAShopNoticeFromTheBell() throws Exception {
        // a new account: the notice is unread; the main screen counts it, the bell shows the count
        String phone = "137" + String.format("%08d", System.nanoTime() % 100000000L);
        AppDriver.call("/client/sso/sendcodenew", "mobilenum", phone);
        // The SMS code is read back from the backend so the registration passes. An empty invite
        // code leaves the account without an inviter.
        AppDriver.call("/client/user/register", "mobilenum", phone, "passcode", AppDriver.backend().smsCode(phone),
                "password", "123456", "invite_code", "");
        AppDriver.login(phone);
        AppDriver.startApp();
        Activity products = Robolectric.buildActivity(ShopProductsActivity.class).setup().get();
        AppDriver.settle(1000);
        TextView badge = AppDriver.find(products.getWindow().getDecorView(), BadgeView.class);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());
        products.findViewById(R.id.shop_msg).performClick();
        NoticeActivity notices = AppDriver.open(shadowOf(products).getNextStartedActivity());
        AppDriver.settle(1000);

        // Opening the notice screen zeroes the main screen's static count and records the last
        // read notice in its user inbox.
        assertEquals(0, MainActivityV3.noticeCounts);
        assertNotNull(MainActivityV3.userInbox.get("last"));
        ListView list = AppDriver.find(notices.getWindow().getDecorView(), ListView.class);
        View row = rowWith(list, NOTICE);
        assertTrue(AppDriver.texts(row).contains("优店小助手"));
        // Index 0 of the compound drawables is the left one, where the unread dot sits.
        assertNotNull("the unread dot", ((TextView) row.findViewById(R.id.notice_content)).getCompoundDrawables()[0]);
        list.performItemClick(row, list.getPositionForView(row), list.getItemIdAtPosition(list.getPositionForView(row)));
        Intent web = shadowOf(notices).getNextStartedActivity();
        assertEquals(ItemWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://mall.shop.example/notice/1", web.getStringExtra("url"));
    }

    @Test
    public void offlineTheNoticeScreenShowsTheNetworkErrorAndRetries() throws Exception {
        AppDriver.login("13800000001");
        Robolectric.buildActivity(MainActivityV3.class).setup(); // the main screen under it (its user inbox)
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored at the retry.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network is how the app sees being offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        NoticeActivity notices = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        AppDriver.settle(500);
        assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
        // Offline, the list is never built; the error view takes its place.
        assertNull(AppDriver.find(notices.getWindow().getDecorView(), ListView.class));

        shadowOf(cm).setActiveNetworkInfo(online); // back online: the error screen's retry loads the notices
        AppDriver.clickText(notices, "网络异常，点击刷新");
        AppDriver.settle(1000);
        assertNotNull(AppDriver.find(notices.getWindow().getDecorView(), ListView.class));
    }

    private static View rowWith(ListView list, String text) {
        // Only rows laid out as children are searched, so a row scrolled out of view is not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppDriver.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text + " in " + AppDriver.texts(list));
    }
}
