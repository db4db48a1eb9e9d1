package com.torvilor.weimai.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.torvilor.weimai.AppDriver;
import com.torvilor.weimai.R;
import com.torvilor.weimai.activity.MainActivityV3;
import com.torvilor.weimai.activity.ShopProductsActivity;
import com.torvilor.weimai.activity.ShopSetActivity;
import com.torvilor.weimai.activity.SimpleWebActivity;
import com.torvilor.weimai.dto.ShopDTO;
import com.torvilor.weimai.util.UserPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/** The shop tab shows my shop, today's numbers and the shop news, and its panel opens the shop's screens. */
@RunWith(RobolectricTestRunner.class)
public class ShopDashboardTest {

    @Before
    public void setUp() throws Exception {
        AppDriver.backend();
        UserPrefs.clearUserSession(); // the prefs outlive a test: wait for this login, not an earlier one
        // Logs in as user 1001, the seller of 小林的优店, as the visit("1001", "1001") below shows.
        AppDriver.login("13800000001", "123456");
    }

    private static MainActivityV3 openShopTab() throws Exception {
        MainActivityV3 main = AppDriver.startApp();
        main.goToShopFragment();
        // Waits for the tab's data to load, since callers read its views right away.
        AppDriver.settle(2000);
        return main;
    }

    /** The visitor looks at a product my shop stocks through this shop (the product page asks for its details). */
    private static void visit(String visitor, String shop) throws Exception {
        // Sends the product page's detail request straight to the backend. Item 501 is a product
        // my shop stocks.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1/client/product/bdetail").openConnection();
        c.setDoOutput(true);
        // wm_uid is the shop the visit comes through, and id is the visitor.
        c.getOutputStream().write(("itemid=501&wm_uid=" + shop + "&id=" + visitor).getBytes("UTF-8"));
        // Reading the response code waits for the answer, so the visit is recorded before the
        // counter is read again.
        assertEquals(200, c.getResponseCode());
    }

    private static int visitorsToday(MainActivityV3 main) {
        return Integer.parseInt(((TextView) main.findViewById(R.id.tv_guest_today)).getText().toString());
    }

    @Test
    public void shopTabShowsMyShopTodaysVisitorsAndNews() throws Exception {
        MainActivityV3 main = openShopTab();
        List<String> texts = AppDriver.texts(main.findViewById(R.id.main_tab_content));
        assertTrue(texts.toString(), texts.contains("小林的优店"));
        // the top line turns through the news every two seconds from the start (the shop tab is made at start)
        assertTrue(texts.toString(), texts.contains("开店指南：三步上架第一件商品") || texts.contains("拼团功能上线，邀请好友一起买"));
        int before = visitorsToday(main);

        main.findViewById(R.id.tv_shop_top_line).performClick();
        Intent news = AppDriver.waitForStart(main, 2000);
        assertEquals(SimpleWebActivity.class.getName(), news.getComponent().getClassName());
        // the top line turns through the news every few seconds
        assertTrue(news.getStringExtra("href"), news.getStringExtra("href").startsWith("http://mall.shop.example/news/"));

        // A new id on each run keeps this visitor new to the backend.
        visit(String.valueOf(System.nanoTime()), "1001"); // someone new, through my shop
        visit(String.valueOf(System.nanoTime()), "1003"); // someone through another shop with this product
        visit("1001", "1001"); // I, the seller
        // Of the three visits, only the new visitor through my shop counts. The tab is opened
        // again so the number is loaded anew.
        assertEquals(before + 1, visitorsToday(openShopTab()));
    }

    @Test
    public void panelOpensProductsAndSettingsOfMyShop() throws Exception {
        MainActivityV3 main = openShopTab();
        GridView panel = (GridView) main.findViewById(R.id.gv_panel);
        // getChildAt(i) matches position i only while the grid shows its first item.
        panel.performItemClick(panel.getChildAt(0), 0, panel.getAdapter().getItemId(0));
        assertEquals(ShopProductsActivity.class.getName(), AppDriver.waitForStart(main, 2000).getComponent().getClassName());
        panel.performItemClick(panel.getChildAt(2), 2, panel.getAdapter().getItemId(2));
        Intent settings = AppDriver.waitForStart(main, 2000);
        assertEquals(ShopSetActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals("小林的优店", ((ShopDTO) settings.getSerializableExtra("dto")).getName());
    }
}
