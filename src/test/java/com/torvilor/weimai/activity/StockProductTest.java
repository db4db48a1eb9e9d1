/*
 * Tests stocking a wholesale product into the signed-in user's shop from three places: the shop
 * panel's add dialog leading to the source market feed, a group-buy tile on the main feed, and the
 * web wholesale market page. Each stocking test first deletes its product from the shop with a
 * batch request, so the product page starts on "免费铺货". It then clicks that button and expects the
 * "进货成功" toast. tile() finds a product tile in the view tree by its title, and mainButton() reads
 * the product page's main button text.
 */
package com.torvilor.weimai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.torvilor.weimai.AppDriver;
import com.torvilor.weimai.R;
import com.torvilor.weimai.net.acc.ProductBatDelAcc;
import com.torvilor.weimai.net.http.WeimaiHttpResponseHandler;
import com.torvilor.weimai.net.requestparams.ProductBatOfflineParams;
import com.torvilor.weimai.net.result.FairyApiResult;
import com.torvilor.weimai.util.AppUtils;
import com.torvilor.weimai.util.UserPrefs;
import com.torvilor.weimai.widget.ProductYouxuanView;
import com.torvilor.weimai.widget.refresh.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Stock a wholesale product into my shop ("添加商品" → "代理商品" → product page "免费铺货"). */
@RunWith(RobolectricTestRunner.class)
public class StockProductTest {

    @Before
    public void setUp() throws Exception {
        AppDriver.backend();
        UserPrefs.clearUserSession(); // the prefs outlive a test: wait for this login, not an earlier one
        AppDriver.login("13800000001", "123456");
    }

    /**
     * Searches depth first, testing a view before its children, and returns the first
     * ProductYouxuanView whose texts include the title. It returns null when no tile matches,
     * which the first test asserts against before clicking.
     */
    private static ProductYouxuanView tile(View v, String title) {
        if (v instanceof ProductYouxuanView && AppDriver.texts(v).contains(title)) {
            return (ProductYouxuanView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ProductYouxuanView t = tile(((ViewGroup) v).getChildAt(i), title);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /**
     * The tv_freeget text shows the product's state: "免费铺货" while it is not in the shop and "分享赚钱"
     * once it is, as the first test checks.
     */
    private static String mainButton(ItemWebActivity item) {
        return ((TextView) item.findViewById(R.id.tv_freeget)).getText().toString();
    }

    /** My own starting point: the product is not in my shop (another test may have stocked it). */
    private static void notInMyShop(String pid) throws Exception {
        ProductBatOfflineParams gone = new ProductBatOfflineParams();
        gone.setItemids(pid);
        // Both callbacks are empty, so the result is ignored and a product that was not in the
        // shop leaves the test unaffected. The settle afterwards lets the delete finish before the
        // app is started.
        new ProductBatDelAcc(gone, new WeimaiHttpResponseHandler<FairyApiResult>() {
            @Override
            public void onSuccess(FairyApiResult result) {
            }

            @Override
            public void onFailure(int statusCode, FairyApiResult result) {
            }
        }).access();
        AppDriver.settle(800);
    }

    @Test
    public void stockAProductFromTheSourceMarket() throws Exception {
        notInMyShop("504");
        MainActivityV3 main = AppDriver.startApp();
        main.goToShopFragment();
        AppDriver.settle(1500);
        GridView panel = (GridView) main.findViewById(R.id.gv_panel);
        // Clicks the panel cell at index 1. The test then expects the latest dialog to hold
        // additem_ly_proxy, whose click starts the market activity.
        panel.performItemClick(panel.getChildAt(1), 1, panel.getAdapter().getItemId(1));
        Dialog add = ShadowDialog.getLatestDialog();
        add.findViewById(R.id.additem_ly_proxy).performClick();
        MarkectActivityV4 market = AppDriver.open(AppDriver.waitForStart(main, 2000));
        AppDriver.settle(2000);
        ListView list = ((PullToRefreshListView) market.findViewById(R.id.lst_feed)).getRefreshableView();
        // ListView only lays out the rows it shows. Selecting the first row after the headers
        // brings the feed's first tiles into the tree, so tile() can find them.
        list.setSelection(list.getHeaderViewsCount());
        AppDriver.settle(300);
        ProductYouxuanView bowls = tile(market.getWindow().getDecorView(), "日式陶瓷碗四件套");
        assertTrue(AppDriver.texts(market.getWindow().getDecorView()).toString(), bowls != null);
        bowls.performClick();
        ItemWebActivity item = AppDriver.open(AppDriver.waitForStart(market, 2000));
        AppDriver.settle(1500);
        assertEquals("免费铺货", mainButton(item));
        item.findViewById(R.id.tv_freeget).performClick();
        AppDriver.settle(1500);
        assertEquals("进货成功", AppDriver.texts(ShadowToast.getLatestToast().getView()).get(0));

        // A new activity from a copy of the same intent loads the product's state again. This
        // shows the button change after stocking.
        ItemWebActivity again = AppDriver.open(new Intent(item.getIntent()));
        AppDriver.settle(1500);
        assertEquals("now in my shop: share it", "分享赚钱", mainButton(again));
    }

    @Test
    public void aGroupBuyProductOpensWithTheResellersBarAndIsStocked() throws Exception {
        notInMyShop("505");
        MainActivityV3 main = AppDriver.startApp();
        ListView list = ((PullToRefreshListView) main.findViewById(R.id.lst_feed)).getRefreshableView();
        list.setSelection(list.getHeaderViewsCount());
        AppDriver.settle(300);
        // tile() is called directly here, with no null check. The group-buy tile's click queues a
        // GroupItemWebActivity intent, read back with getNextStartedActivity.
        tile(main.findViewById(R.id.main_tab_content), "可折叠收纳箱").performClick();
        GroupItemWebActivity item = AppDriver.open(shadowOf(main).getNextStartedActivity());
        AppDriver.settle(1500);
        assertEquals("stock / share, not the buyer's group bar", View.VISIBLE, item.findViewById(R.id.web_toolbar_comm).getVisibility());
        TextView stock = (TextView) item.findViewById(R.id.tv_freeget);
        assertEquals("免费铺货", stock.getText().toString());
        stock.performClick();
        AppDriver.settle(1500);
        assertEquals("进货成功", AppDriver.texts(ShadowToast.getLatestToast().getView()).get(0));
    }

    @Test
    public void theWebWholesaleMarketOpensProductPagesInTheApp() throws Exception {
        MarketActivityV2 market = Robolectric.buildActivity(MarketActivityV2.class).setup().get();
        // Calling open() directly must start ItemWebActivity with the URL unchanged in its "url"
        // extra, after the page has loaded AppUtils.getMerchantsUrl().
        WebView page = AppDriver.find(market.getWindow().getDecorView(), WebView.class);
        assertEquals(AppUtils.getMerchantsUrl(), shadowOf(page).getLastLoadedUrl());
        market.open("http://item.shop.example/506"); // the page's "item.open(url)"
        Intent item = AppDriver.waitForStart(market, 2000);
        assertEquals(ItemWebActivity.class.getName(), item.getComponent().getClassName());
        assertEquals("http://item.shop.example/506", item.getStringExtra("url"));
    }
}
