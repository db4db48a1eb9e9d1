/*
 * Exercises the product web page ItemWebActivity and the native NewProductDetailActivity against
 * the test backend. openFromFeed opens the page with url, PID, mid and FAV extras and polls until
 * the bottom bar's main button has text. The tests check that button's label per product,
 * favouriting, an expired token, and the reviews link the page triggers through its WebViewClient.
 * store, list and favourite reach into BackendServer's private store by reflection to seed reviews
 * and read back what the backend kept. They hold the store object's lock while touching its lists.
 */
package com.torvilor.weimai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.torvilor.weimai.AppDriver;
import com.torvilor.weimai.R;
import com.torvilor.weimai.backend.BackendServer;
import com.torvilor.weimai.util.UserPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

/** The product page (ItemWebActivity) with its bottom bar, the reviews page it links to, the native detail page. */
@RunWith(RobolectricTestRunner.class)
public class ProductPageTest {

    /**
     * Set in setUp from AppDriver.backend() and used by store() to reach the backend's private
     * data.
     */
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = AppDriver.backend();
        UserPrefs.clearUserSession();
    }

    private static ItemWebActivity openFromFeed(int pid, String url) throws Exception {
        // '&ishidebar=1' is appended to the given URL, and the first test asserts that the WebView
        // loaded exactly that address.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ItemWebActivity.class)
                .putExtra("url", url + "&ishidebar=1").putExtra("PID", pid).putExtra("mid", 202).putExtra("FAV", false);
        ItemWebActivity page = AppDriver.open(intent);
        TextView main = (TextView) page.findViewById(R.id.tv_freeget);
        // Polls up to 80 times at 100 ms, about 8 seconds, for tv_freeget to get text; the page is
        // returned either way, so a timeout surfaces as a failed assertion in the caller.
        for (int i = 0; i < 80 && main.getText().length() == 0; i++) {
            AppDriver.settle(100);
        }
        return page;
    }

    private static WebView webView(ItemWebActivity page) {
        return AppDriver.find(page.getWindow().getDecorView(), WebView.class);
    }

    @Test
    public void aResellerFavouritesAProductAndOpensItsReviews() throws Exception {
        AppDriver.login("13800000003", "123456");
        String url = "http://mall.shop.example/wap/index/newstock?id=504";
        ItemWebActivity page = openFromFeed(504, url);
        assertEquals(url + "&ishidebar=1", shadowOf(webView(page)).getLastLoadedUrl());
        TextView main = (TextView) page.findViewById(R.id.tv_freeget);
        assertEquals("not in my shop yet", page.getString(R.string.web_bottom_freestock), main.getText().toString());

        TextView fav = (TextView) page.findViewById(R.id.tv_fav);
        fav.performClick();
        // The fav label changes only after the backend answers, so the loop waits up to about 8 s
        // for '已收藏'.
        for (int i = 0; i < 80 && !"已收藏".equals(fav.getText().toString()); i++) {
            AppDriver.settle(100);
        }
        assertEquals("已收藏", fav.getText().toString());
        assertTrue("the backend keeps the favourite", favourite(UserPrefs.getUserId(), "504"));

        // A review for product 504 goes straight into the backend's comments list so the reviews
        // page has a known row; the finally block removes it again so other tests see the list
        // unchanged.
        Map<String, Object> review = new java.util.HashMap<String, Object>();
        review.put("pid", "504");
        review.put("username", "买家小王");
        review.put("comment", "碗很厚实，包装也好");
        review.put("add_time", "2026-12-01 10:00:00");
        review.put("desc_score", 5);
        review.put("delivery_score", 5);
        review.put("service_score", 5);
        List<Map<String, Object>> comments = list("comments");
        // Changes to the shared list are made under the store object's monitor, the same lock
        // favourite() takes while reading.
        synchronized (store()) {
            comments.add(review);
        }
        try {
            shadowOf(webView(page)).getWebViewClient().shouldOverrideUrlLoading(webView(page),
                    "weimai://openComment?pid=504");
            Intent reviews = shadowOf(page).getNextStartedActivity();
            assertEquals(CommentListActivity.class.getName(), reviews.getComponent().getClassName());
            CommentListActivity list = AppDriver.open(reviews);
            AppDriver.settle(2000);
            List<String> texts = AppDriver.texts(list.getWindow().getDecorView());
            assertTrue(texts.toString(), texts.contains("碗很厚实，包装也好"));
        } finally {
            synchronized (store()) {
                comments.remove(review);
            }
        }
    }

    @Test
    public void aProductInMyShopOffersSharingInsteadOfStocking() throws Exception {
        AppDriver.login("13800000003", "123456");
        ItemWebActivity page = openFromFeed(501, "http://mall.shop.example/wap/index/newstock?id=501");
        TextView main = (TextView) page.findViewById(R.id.tv_freeget);
        // Product 501 is already in this reseller's shop, so the main button offers sharing
        // instead of stocking.
        assertEquals(page.getString(R.string.web_bottom_share), main.getText().toString());
    }

    @Test
    public void aProductNotForResaleSendsTheResellerBackToTheMarket() throws Exception {
        AppDriver.login("13800000003", "123456");
        ItemWebActivity page = openFromFeed(503, "http://mall.shop.example/wap/index/newstock?id=503");
        TextView main = (TextView) page.findViewById(R.id.tv_freeget);
        assertEquals(page.getString(R.string.web_bottom_morestock), main.getText().toString());
        AppDriver.drainStarts(); // screens the login opened
        main.performClick();
        // For a product not for resale the button leads to MainActivityV3 with directTabIndex 0;
        // the default of -1 makes a missing extra fail the check.
        Intent market = shadowOf(page).getNextStartedActivity();
        assertEquals(MainActivityV3.class.getName(), market.getComponent().getClassName());
        assertEquals(0, market.getIntExtra("directTabIndex", -1));
    }

    @Test
    public void anExpiredTokenDropsTheSessionInsteadOfFavouriting() throws Exception {
        AppDriver.login("13800000003", "123456");
        ItemWebActivity page = openFromFeed(506, "http://mall.shop.example/wap/index/newstock?id=506");
        // The token is replaced after the page loaded, so only the favourite request carries it;
        // the backend refuses it and the app is expected to clear the session.
        UserPrefs.setUserCredentials(UserPrefs.getUserId(), "expired-token");
        TextView fav = (TextView) page.findViewById(R.id.tv_fav);
        fav.performClick();
        AppDriver.settle(2500);
        assertTrue(!"已收藏".equals(fav.getText().toString()));
        assertTrue("the app drops its session", !UserPrefs.isLoggedIn());
        // No favourite row for product 506 should have reached the backend.
        assertTrue(!favourite("1003", "506"));
    }

    @Test
    public void aTaobaoProductIsBoughtThroughBaichuanAfterItsLogin() throws Exception {
        AppDriver.login("13800000003", "123456");
        // An empty stored Taobao id means the buy tap has to go through AlibcLogin first.
        UserPrefs.setBaichuanTaobaoId("");
        NewProductDetailActivity detail = Robolectric.buildActivity(NewProductDetailActivity.class,
                new Intent().putExtra("PRODUCT_ID", "507")).setup().get();
        AppDriver.settle(2000);
        List<String> texts = AppDriver.texts(detail.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("宽松落肩短袖上衣"));
        // The price check accepts the text with or without the currency sign.
        assertTrue(texts.toString(), texts.contains("¥49.00") || texts.contains("49.00"));

        detail.findViewById(R.id.tv_tobuy).performClick();
        // With no user id set on AlibcLogin, the login fails and a toast reports it.
        assertEquals("登录失败 ", AppDriver.toastText());
        // setUserIdForTests makes the login succeed with this id; the finally block sets it back
        // to null so later tests start without it.
        com.alibaba.baichuan.trade.biz.login.AlibcLogin.setUserIdForTests("tb507");
        try {
            detail.findViewById(R.id.tv_tobuy).performClick();
            AppDriver.settle(1500);
            // After the login the trade call itself fails with code -1 here, but by then the id is
            // stored in UserPrefs and on the backend, which is what is checked.
            assertTrue(AppDriver.toastText(), AppDriver.toastText().startsWith("电商SDK出错,错误码=-1"));
            assertEquals("tb507", UserPrefs.getBaichuanTaobaoId());
            synchronized (store()) {
                // The third record in the backend's users list is expected to be the logged-in
                // account.
                assertEquals("tb507", list("users").get(2).get("taobao_id"));
            }
        } finally {
            com.alibaba.baichuan.trade.biz.login.AlibcLogin.setUserIdForTests(null);
        }
    }

    private Object store() throws Exception {
        // Reads BackendServer's private store field; its type is not named here, so callers treat
        // it as Object and reach its lists through reflection too.
        Field f = BackendServer.class.getDeclaredField("store");
        f.setAccessible(true);
        return f.get(backend);
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> list(String name) throws Exception {
        Object store = store();
        // Looks up a field of the given name, such as comments, favourites or users, on the
        // store's class and casts it to a list of maps without checking.
        Field f = store.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (List<Map<String, Object>>) f.get(store);
    }

    private boolean favourite(String uid, String pid) throws Exception {
        synchronized (store()) {
            for (Map<String, Object> fav : list("favourites")) {
                // String.valueOf lets the comparison work whether uid or dataId is held as a
                // number or a string; a missing value becomes 'null' and matches no id.
                if (uid.equals(String.valueOf(fav.get("uid"))) && pid.equals(String.valueOf(fav.get("dataId")))) {
                    return true;
                }
            }
        }
        return false;
    }
}
