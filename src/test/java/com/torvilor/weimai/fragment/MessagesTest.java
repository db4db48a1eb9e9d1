package com.torvilor.weimai.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.TabHost;
import android.view.View;
import android.widget.ListView;

import com.torvilor.weimai.AppDriver;
import com.torvilor.weimai.R;
import com.torvilor.weimai.activity.MainActivityV3;
import com.torvilor.weimai.activity.OrderMsgListActivity;
import com.torvilor.weimai.activity.SystemMsgListActivity;
import com.torvilor.weimai.util.UserPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAsyncQueryHandler;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The message tab shows the latest system and order message and opens their lists; red dot on news. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MessagesTest.FrameworkQueryHandler.class)
public class MessagesTest {

    /**
     * Robolectric's AsyncQueryHandler runs the query and lets its exception through; the framework's worker
     * catches it and hands the app a null cursor (e.g. the contacts table before the first chat).
     */
    @Implements(AsyncQueryHandler.class)
    public static class FrameworkQueryHandler extends ShadowAsyncQueryHandler {
        /**
         * The app's own handler, whose onQueryComplete receives the cursor.
         */
        @RealObject
        private AsyncQueryHandler handler;
        /**
         * Kept from the constructor because startQuery needs it to run the query.
         */
        private ContentResolver resolver;

        @Implementation
        @Override
        protected void __constructor__(ContentResolver contentResolver) {
            super.__constructor__(contentResolver);
            resolver = contentResolver;
        }

        @Implementation
        @Override
        protected void startQuery(int token, Object cookie, Uri uri, String[] projection, String selection,
                String[] selectionArgs, String orderBy) {
            Cursor cursor;
            try {
                // The query runs on the calling thread. The callback below therefore arrives
                // before startQuery returns.
                cursor = resolver.query(uri, projection, selection, selectionArgs, orderBy);
            } catch (RuntimeException e) {
                // Any RuntimeException from the query becomes a null cursor, which the app must
                // accept.
                cursor = null;
            }
            // onQueryComplete is protected, so it is called reflectively with its exact parameter
            // types.
            ReflectionHelpers.callInstanceMethod(handler, "onQueryComplete",
                    ReflectionHelpers.ClassParameter.from(int.class, token),
                    ReflectionHelpers.ClassParameter.from(Object.class, cookie),
                    ReflectionHelpers.ClassParameter.from(Cursor.class, cursor));
        }
    }

    @Before
    public void setUp() throws Exception {
        AppDriver.backend();
    }

    @Test
    public void messageTabShowsTheLatestNoticesAndOpensTheirLists() throws Exception {
        AppDriver.login("13800000003", "123456");
        // Creates the order message the tab is expected to show.
        placeOrder("503", "5031");
        UserPrefs.setNoticeFlagSys(""); // none seen yet (the preferences outlive a test in this JVM)
        UserPrefs.setNoticeFlagOrder("");
        MainActivityV3 main = AppDriver.startApp();
        View dot = dot(main);
        assertEquals("red dot on the message tab for the new messages", View.VISIBLE, dot.getVisibility());

        // Tab index 2 is the message tab. Opening it must hide the dot.
        tabHost(main).setCurrentTab(2);
        AppDriver.settle(2000);
        assertEquals(View.GONE, dot.getVisibility());
        List<String> texts = listTexts(main);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("系统通知", "欢迎使用优购，新人专享包邮券已放入账户",
                "订单消息", "订单已提交，请尽快付款")));
        assertEquals("no unread mark on the system row", View.GONE,
                main.findViewById(R.id.msg_header_sys).findViewById(R.id.tv_red).getVisibility());

        main.findViewById(R.id.msg_header_sys).performClick();
        Activity system = AppDriver.open(shadowOf(main).getNextStartedActivity());
        assertTrue(system instanceof SystemMsgListActivity);
        AppDriver.settle(1500);
        assertTrue(listTexts(system).contains("欢迎使用优购，新人专享包邮券已放入账户"));
        assertEquals("the system message is marked read", "1,1", UserPrefs.getNoticeFlagSys());

        main.findViewById(R.id.msg_header_order).performClick();
        Activity orders = AppDriver.open(shadowOf(main).getNextStartedActivity());
        assertTrue(orders instanceof OrderMsgListActivity);
        AppDriver.settle(1500);
        List<String> cards = listTexts(orders);
        assertTrue(cards.toString(), cards.containsAll(Arrays.asList("订单已提交，请尽快付款", "亚麻休闲衬衫")));

        tabHost(main).setCurrentTab(0);
        MainActivityV3.sendNewMessageBroadCast(main);   // a push arrives while the market tab is shown
        AppDriver.settle(200);
        assertEquals(View.VISIBLE, dot.getVisibility());
        // Both lists were opened above, so a fresh start of the main screen shows no dot.
        assertEquals("both read: no dot at the next start", View.GONE, dot(AppDriver.startApp()).getVisibility());
    }

    private static View dot(MainActivityV3 main) {
        // The dot sits inside the indicator view of the tab spec tagged with the message tab's
        // label.
        return shadowOf(shadowOf(tabHost(main)).getSpecByTag("消息")).getIndicatorAsView().findViewById(R.id.main_tab_dot);
    }

    @Test
    public void withoutOrdersTheOrderListInvitesToTheMarket() throws Exception {
        // A freshly registered number has no orders. Registration uses the SMS code the backend
        // issued for it.
        String phone = "13719190019";
        AppDriver.call("/client/sso/sendcodenew", "mobilenum", phone);
        AppDriver.call("/client/user/register", "mobilenum", phone, "passcode", AppDriver.backend().smsCode(phone),
                "password", "654321", "invite_code", "");
        AppDriver.login(phone, "654321");
        MainActivityV3 main = AppDriver.startApp();
        tabHost(main).setCurrentTab(2);
        AppDriver.settle(2000);
        List<String> texts = listTexts(main);
        assertTrue(texts.toString(), texts.contains("订单消息") && !texts.contains("订单已提交，请尽快付款"));

        main.findViewById(R.id.msg_header_order).performClick();
        Activity orders = AppDriver.open(shadowOf(main).getNextStartedActivity());
        AppDriver.settle(1500);
        assertTrue(AppDriver.texts(orders.getWindow().getDecorView()).contains("您还没有订单消息哦，快去市场看看吧~"));
        orders.findViewById(R.id.empty_button).performClick();
        Intent market = shadowOf(orders).getNextStartedActivity();
        assertEquals(MainActivityV3.class.getName(), market.getComponent().getClassName());
        // The empty-state button returns to the main screen on tab 0.
        assertEquals(0, market.getIntExtra("directTabIndex", -1));
    }

    @Test
    public void signedOutTheTabShowsNoNoticesAndNoConversations() throws Exception {
        UserPrefs.clearUserSession();   // a session an earlier test may have left in the preferences
        MainActivityV3 main = AppDriver.startApp();
        tabHost(main).setCurrentTab(2);
        AppDriver.settle(1500);
        List<String> texts = listTexts(main);
        // Signed out, the system row is shown, but without the welcome notice.
        assertTrue(texts.toString(), texts.contains("系统通知") && !texts.contains("欢迎使用优购，新人专享包邮券已放入账户"));
    }

    /** The texts of the rows of the screen's message list (R.id.lst_msg), as its adapter builds them. */
    private static List<String> listTexts(Activity screen) {
        ListView list = AppDriver.find(screen.findViewById(R.id.lst_msg), ListView.class);
        List<String> texts = new ArrayList<String>();
        // getView with a null convertView builds every row fresh, whatever is on screen.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.addAll(AppDriver.texts(list.getAdapter().getView(i, null, list)));
        }
        return texts;
    }

    private static TabHost tabHost(MainActivityV3 main) {
        return (TabHost) main.findViewById(android.R.id.tabhost);
    }

    /** Buys one piece of a product as the signed-in user (test data: makes an order message). */
    private static void placeOrder(String productId, String skuId) throws Exception {
        // Order of steps: confirm returns a temporary order id, then an address is created.
        // Creating the order needs both ids, each read from its response's data.
        String temp = AppDriver.callAsUser("/client/buyer/order/confirmorder", "product_id", productId, "skuid", skuId,
                "buy_count", "1").getJSONObject("data").getString("temp_orderid");
        String addr = AppDriver.callAsUser("/client/address/create", "name", "张三", "mobile", "13800000003", "province", "浙江",
                "city", "杭州", "area", "西湖区", "detail", "文三路 1 号").getJSONObject("data").getString("id");
        AppDriver.callAsUser("/client/buyer/order/create", "temporderid", temp, "addr_id", addr);
    }
}
