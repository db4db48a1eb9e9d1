/*
 * Robolectric tests that favourite a product and follow a shop from search results, then check
 * what the favourites screens list against the backend started in setUp. The helpers results and
 * follow open the next screen and wait for it to load, each starting it from an Intent. listed
 * reads the texts shown under the list_view of a favourites screen. The first test also uses the
 * product page, the list's filter buttons and a long-press removal. The second test finds the
 * followed shop again through the favourites search mode of SearchActivity.
 */
package com.torvilor.weimai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.torvilor.weimai.AppDriver;
import com.torvilor.weimai.R;
import com.torvilor.weimai.util.UserPrefs;
import com.torvilor.weimai.widget.FavShopFeedView;
import com.torvilor.weimai.widget.SearchResultBuyerProdView;
import com.torvilor.weimai.widget.refresh.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Favourite a product and a shop from the search results, see them under "我的收藏", remove one. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    @Before
    public void setUp() throws Exception {
        // The backend is set up before anything logs in, and the session is cleared, so each test
        // logs in on its own.
        AppDriver.backend();
        UserPrefs.clearUserSession();
    }

    /**
     * As used below, type 0 gives product rows (SearchResultBuyerProdView) and type 1 gives shop
     * rows (FavShopFeedView); search_from is passed as -1.
     */
    private static SearchResultActivity results(String keyword, int type) throws Exception {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), SearchResultActivity.class)
                .putExtra("search_content", keyword).putExtra("search_type", type).putExtra("search_from", -1);
        SearchResultActivity results = AppDriver.open(intent);
        AppDriver.settle(2000);
        return results;
    }

    private static <T extends android.app.Activity> T follow(android.app.Activity from, String button) throws Exception {
        // Queued starts are dropped first, so getNextStartedActivity returns the screen this click
        // asked for and not one queued earlier.
        AppDriver.drainStarts();
        AppDriver.clickText(from, button);
        T next = AppDriver.open(shadowOf(from).getNextStartedActivity());
        AppDriver.settle(2000);
        return next;
    }

    private static List<String> listed(android.app.Activity screen) {
        return AppDriver.texts(screen.findViewById(R.id.list_view));
    }

    @Test
    public void aProductFavouritedInTheResultsIsListedAndCanBeRemoved() throws Exception {
        AppDriver.login("13800000003", "123456");
        // Both products are favourited, so the filter tabs further down have one product to show
        // in each.
        for (String keyword : new String[] {"蓝莓", "衬衫"}) {
            AppDriver.find(results(keyword, 0).findViewById(R.id.lst_feed), SearchResultBuyerProdView.class)
                    .findViewById(R.id.iv_like).performClick();
            AppDriver.settle(1500);
        }
        // the product page opened from a row shows it favourited
        SearchResultActivity results = results("蓝莓", 0);
        AppDriver.find(results.findViewById(R.id.lst_feed), SearchResultBuyerProdView.class).performClick();
        ItemWebActivity page = AppDriver.open(shadowOf(results).getNextStartedActivity());
        AppDriver.settle(1500);
        assertTrue(AppDriver.texts(page.getWindow().getDecorView()).toString(),
                AppDriver.texts(page.getWindow().getDecorView()).contains("已收藏"));

        FavsActivity favs = Robolectric.buildActivity(FavsActivity.class).setup().get();
        FavProductActivity products = follow(favs, "收藏的宝贝");
        List<String> toStock = listed(products);
        assertTrue(toStock.toString(), toStock.contains("云南高山蓝莓 4盒装") && !toStock.contains("亚麻休闲衬衫"));
        // The expected sales count comes from the backend rather than a fixed number: with
        // order_num 12 the list must contain "已售12件".
        int sold = AppDriver.call("/client/wholesale/list", "keyword", "蓝莓").getJSONArray("list").getJSONObject(0)
                .getInt("order_num");
        assertTrue("the number sold: " + toStock, toStock.contains("已售" + sold + "件"));
        AppDriver.clickText(products, "购买"); // the products not for resale
        AppDriver.settle(2000);
        // After "购买" the two products swap places; "进货" then restores the first filter before the
        // long press.
        assertTrue(listed(products).toString(), listed(products).contains("亚麻休闲衬衫"));
        assertTrue(listed(products).toString(), !listed(products).contains("云南高山蓝莓 4盒装"));
        AppDriver.clickText(products, "进货");
        AppDriver.settle(2000);

        ListView list = ((PullToRefreshListView) products.findViewById(R.id.list_view)).getRefreshableView();
        // The loop keeps the last matching child index; the blueberry product must be visible for
        // row to be set.
        int row = -1;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppDriver.texts(list.getChildAt(i)).contains("云南高山蓝莓 4盒装")) {
                row = i;
            }
        }
        // Child indexes count only visible rows, while the adapter counts from the top; with the
        // first visible position at 2 and row 1, position is 3.
        int position = list.getFirstVisiblePosition() + row;
        // The long-click listener is called directly with that view, position and adapter id,
        // which opens the confirm dialog taken next.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(row), position,
                list.getAdapter().getItemId(position));
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.fav_cancel).performClick();
        AppDriver.settle(2000);

        // Following the same entry again from favs builds a new list screen, so the removal must
        // show up after a fresh load.
        FavProductActivity again = follow(favs, "收藏的宝贝");
        assertTrue(listed(again).toString(), !listed(again).contains("云南高山蓝莓 4盒装"));
        // After the checks, one type-1 favourite is deleted through the backend as the logged-in
        // user.
        AppDriver.callAsUser("/client/favorite/delete", "type", "1", "data_id", "503");
    }

    @Test
    public void aFollowedShopIsListedAndFoundByTheFavouritesSearch() throws Exception {
        AppDriver.login("13800000003", "123456");
        SearchResultActivity results = results("鲜果", 1);
        // Tapping iv_fav on a shop row follows that shop.
        AppDriver.find(results.findViewById(R.id.lst_feed), FavShopFeedView.class).findViewById(R.id.iv_fav).performClick();
        AppDriver.settle(1500);

        FavsActivity favs = Robolectric.buildActivity(FavsActivity.class).setup().get();
        FavMerchantActivity shops = follow(favs, "收藏的店铺");
        assertTrue(listed(shops).toString(), listed(shops).contains("山里鲜果园"));

        // The extra simple=4 makes the search box route to SearchFavShopResultActivity, which the
        // assertion on the started Intent checks.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                new Intent().putExtra("simple", 4)).setup().get();
        search.findViewById(R.id.search_default_content).performClick();
        EditText edit = (EditText) search.findViewById(R.id.search_content);
        edit.setText("山里");
        // The IME send action submits the query, the way the keyboard's send key would.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEND);
        Intent found = shadowOf(search).getNextStartedActivity();
        assertEquals(SearchFavShopResultActivity.class.getName(), found.getComponent().getClassName());
        SearchFavShopResultActivity shopResults = AppDriver.open(found);
        AppDriver.settle(2000);
        List<String> texts = AppDriver.texts(shopResults.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("山里鲜果园"));
    }
}
