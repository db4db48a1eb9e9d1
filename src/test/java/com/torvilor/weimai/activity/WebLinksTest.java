/*
 * Runs SimpleWebActivity under Robolectric and hands URLs straight to the WebViewClient the page
 * set on its WebView. Each test then checks three things: what the client returned (true when the
 * app takes the link), which activity intent it queued, and whether the page finished. Some tests
 * also check side effects such as the shop cookie, a toast, the share dialog or the last QQ share.
 * Every test starts from a page built in setUp on the shop's topic URL. getNextStartedActivity
 * consumes one queued intent per read, so each read sees only what the click before it started.
 */
package com.torvilor.weimai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.GridView;

import com.tencent.connect.share.QQShare;
import com.torvilor.weimai.AppDriver;
import com.torvilor.weimai.util.UserPrefs;
import com.torvilor.weimai.R;
import com.torvilor.weimai.dialog.ShareSelectDialog;
import com.torvilor.weimai.dto.v4.Order;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** weimai:// links in a web page (BaseWebActivity -> SchemeHandler) open the app's own screens. */
@RunWith(RobolectricTestRunner.class)
public class WebLinksTest {

    private SimpleWebActivity page;

    @Before
    public void setUp() throws Exception {
        AppDriver.backend();
        // The page is built only after AppDriver.backend() has run, and every later page in a test
        // is built after it too.
        page = webPage();
    }

    @Test
    public void customLinkOpensTheNativeProductPage() throws Exception {
        // The "href" extra is loaded unchanged as the first URL, so this is the page every link
        // below is clicked from.
        assertEquals("http://mall.shop.example/wholesale/topic?id=7", shadowOf(webView(page)).getLastLoadedUrl());
        String product = "http://item.shop.example/501?id=501&ptype=2";
        // Uri.encode keeps the product URL's own "?" and "&" inside the url parameter instead of
        // splitting the weimai link. The handler is expected to take the id 501 out of it.
        assertTrue(click(page, "weimai://openCustom?url=" + Uri.encode(product)));
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals("501", next.getStringExtra("PRODUCT_ID"));
        NewProductDetailActivity detail = AppDriver.open(next);
        // The detail screen is settled for 1500 ms before its view texts are searched for the
        // product's title.
        AppDriver.settle(1500);
        assertTrue(AppDriver.texts(detail.getWindow().getDecorView()).contains("纯棉圆领短袖T恤"));
    }

    @Test
    public void customLinkToAWebProductOpensItForBuying() throws Exception {
        String product = "http://item.shop.example/502?id=502";
        assertTrue(click(page, "weimai://openCustom?url=" + Uri.encode(product)));
        Intent next = shadowOf(page).getNextStartedActivity();
        // Product 502 carries no ptype, unlike 501 with ptype=2. It is expected to open
        // ItemWebActivity with the unchanged URL, PID parsed to the int 502 and JUST_BUY set to 1.
        assertEquals(ItemWebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(product, next.getStringExtra("url"));
        assertEquals(502, next.getIntExtra("PID", 0));
        assertEquals(1, next.getIntExtra("JUST_BUY", 0));
    }

    @Test
    public void commentOrderAndChatLinksCarryTheirIds() throws Exception {
        assertTrue(click(page, "weimai://openComment?pid=501"));
        Intent comments = shadowOf(page).getNextStartedActivity();
        assertEquals(CommentListActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals("501", ((Order) comments.getSerializableExtra("ORDER_INFO")).getProductId());

        // A link can return true (taken by the app) yet start nothing: the null on the next line
        // shows no intent was queued.
        assertTrue("an order link without oid is swallowed", click(page, "weimai://openOrder?mid=201"));
        assertNull(shadowOf(page).getNextStartedActivity());
        assertTrue(click(page, "weimai://openOrder?oid=42&mid=201"));
        Intent order = shadowOf(page).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), order.getComponent().getClassName());
        com.torvilor.weimai.dto.v4.Order o = (com.torvilor.weimai.dto.v4.Order) order.getSerializableExtra("feed_extra");
        assertEquals(42, o.getId());
        assertEquals("201", o.getMid());

        // A uid of -1 makes the client return false, leaving the link to the WebView.
        assertFalse("no shop owner to talk to", click(page, "weimai://openPersonal?uid=-1"));
        assertTrue(click(page, "weimai://openPersonal?uid=1001&url=" + Uri.encode("http://item.taobao.example/9")
                + "&title=" + Uri.encode("淘宝宝贝") + "&img=" + Uri.encode("http://img.example/9.jpg") + "&price=12.5"));
        Intent chat = shadowOf(page).getNextStartedActivity();
        assertEquals(ChatRoomAcitivty.class.getName(), chat.getComponent().getClassName());
        assertEquals("1001", chat.getStringExtra("id"));
        assertEquals("http://item.taobao.example/9", chat.getStringExtra("taobaolink"));
        assertEquals("淘宝宝贝", chat.getStringExtra("tabaotitle"));
        // The price travels as a float extra, so 12.5 is compared within 0.001.
        assertEquals(12.5f, chat.getFloatExtra("taobaoprice", 0), 0.001f);
    }

    @Test
    public void backLinksLeaveThePage() throws Exception {
        assertTrue(click(page, "weimai://backHome"));
        Intent home = shadowOf(page).getNextStartedActivity();
        assertEquals(MainActivityV3.class.getName(), home.getComponent().getClassName());
        // The default of -1 makes a missing directTabIndex extra fail this check instead of
        // passing as 0.
        assertEquals(0, home.getIntExtra("directTabIndex", -1));
        assertTrue(page.isFinishing());

        // A second page is built because the first one finished on backHome.
        SimpleWebActivity paid = webPage();
        // An ordinary http URL is taken here only because of backtoorderlist=1. The plain topic
        // link in plainLinksStayInThePageAndNavTitleIsSwallowed returns false instead.
        assertTrue(click(paid, "http://mall.shop.example/pay/result?backtoorderlist=1"));
        assertEquals(MyOrderActivity.class.getName(), shadowOf(paid).getNextStartedActivity().getComponent().getClassName());
        assertTrue(paid.isFinishing());
    }

    @Test
    public void theSessionCookieIsSetForTheShopsPagesOnly() throws Exception {
        // The login comes before webPage() so the page sees the session when it sets its cookie.
        AppDriver.login("13800000001");
        webPage();
        assertTrue(CookieManager.getInstance().getCookie("mall.shop.example").contains("uid=1001"));
        Intent outside = new Intent(RuntimeEnvironment.getApplication(), SimpleWebActivity.class);
        outside.putExtra("href", "https://www.example.org/topic");
        Robolectric.buildActivity(SimpleWebActivity.class, outside).setup();
        // CookieManager gives null for a host with no cookies, so any cookie written for the
        // outside host fails this.
        assertNull(CookieManager.getInstance().getCookie("www.example.org"));
    }

    @Test
    public void plainLinksStayInThePageAndNavTitleIsSwallowed() throws Exception {
        // false means the WebView goes on loading the URL itself, inside the page.
        assertFalse(click(page, "http://mall.shop.example/wholesale/topic?id=8"));
        assertTrue(click(page, "weimai://setNavTitle?title=x"));
        assertNull(shadowOf(page).getNextStartedActivity());
        assertFalse(page.isFinishing());
    }

    @Test
    public void favoriteLinkAddsTheProductForASignedInUser() throws Exception {
        UserPrefs.clearUserSession();   // a session an earlier test may have left in the preferences
        assertTrue(click(page, "weimai://openFavorite?pid=503"));
        AppDriver.settle(1000);
        assertNull("signed out: nothing is sent", AppDriver.toastText());

        AppDriver.login("13800000003", "123456");
        // A fresh page is opened after the login, so it is built with the session in place.
        SimpleWebActivity again = webPage();
        assertTrue(click(again, "weimai://openFavorite?pid=503"));
        // The favorite result arrives later as a toast. The loop polls in 100 ms steps for up to 5
        // s and stops at the first toast seen.
        long deadline = System.currentTimeMillis() + 5000;
        while (AppDriver.toastText() == null && System.currentTimeMillis() < deadline) {
            AppDriver.settle(100);
        }
        assertEquals("恭喜，宝贝收藏成功!", AppDriver.toastText());
    }

    @Test
    public void groupShareLinkOpensTheShareSheetForBuyers() throws Exception {
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        // Registering a package named com.tencent.mobileqq in the shadow package manager is what
        // makes the share sheet offer a QQ cell.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);
        String group = "http://mall.shop.example/groupon/detail?gid=5&user_type=1";
        assertTrue(click(page, "weimai://groupShare?url=" + Uri.encode(group)));
        AppDriver.settle(200);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof ShareSelectDialog && sheet.isShowing());
        GridView grid = (GridView) sheet.findViewById(R.id.share_grid);
        // Each cell is built from the adapter and searched for the text "QQ". The matching cell is
        // clicked with its index as both position and id.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            if (AppDriver.texts(cell).contains("QQ")) {
                grid.performItemClick(cell, i, i);
            }
        }
        // The shared targetUrl keeps the group URL but changes user_type from 1 to 0.
        assertEquals("http://mall.shop.example/groupon/detail?gid=5&user_type=0", QQShare.getLastShared().getString("targetUrl"));
        assertEquals("优购-团购专区", QQShare.getLastShared().getString("title"));
    }

    /** A web page as the main screen opens one ("href" extra). */
    private static SimpleWebActivity webPage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SimpleWebActivity.class);
        intent.putExtra("href", "http://mall.shop.example/wholesale/topic?id=7");
        // setup() takes the activity through create, start and resume, so the page has loaded its
        // URL and set its client by the time it is returned.
        return Robolectric.buildActivity(SimpleWebActivity.class, intent).setup().get();
    }

    private static WebView webView(SimpleWebActivity page) {
        return (WebView) page.findViewById(R.id.webView);
    }

    /** The user taps a link in the page: the WebView asks its client whether the app takes the URL. */
    private static boolean click(SimpleWebActivity page, String url) {
        // The client is asked directly instead of loading the URL. The returned boolean is
        // therefore the client's own decision, and no page load follows.
        WebViewClient client = shadowOf(webView(page)).getWebViewClient();
        return client.shouldOverrideUrlLoading(webView(page), url);
    }
}
