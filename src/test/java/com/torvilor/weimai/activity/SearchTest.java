/*
 * Drives the search flow on Robolectric. Each test reaches the search screen from the market bar,
 * from the shop tab or by building it directly, then submits a keyword through search(). It
 * follows each started intent into the results screen and on to the product page, and checks rows,
 * sort labels, the stored history and the empty view. setUp resets the backend, the saved session
 * and the history, so every test starts logged out with no keywords. Results arrive after the
 * screen opens, so the helpers call AppDriver.settle before any row is read.
 */
package com.torvilor.weimai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.torvilor.weimai.AppDriver;
import com.torvilor.weimai.R;
import com.torvilor.weimai.util.SearchHistory;
import com.torvilor.weimai.widget.SearchResultBuyerProdView;
import com.torvilor.weimai.widget.SearchResultSellerProdView;
import com.torvilor.weimai.widget.refresh.PullToRefreshListView;
import com.torvilor.weimai.util.UserPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Search from the market's search bar: products (sort, filter), shops, the saved history, no results. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Before
    public void setUp() throws Exception {
        // The session and history live in preferences that outlive a single test, so both are
        // reset here. Saving an empty history means historyIsOfferedFilteredAndCleared sees only
        // the two keywords it stores itself.
        AppDriver.backend();
        UserPrefs.clearUserSession();
        SearchHistory.saveHistory("");
    }

    /** Types the keyword on the search screen and sends it; answers the results screen it opens. */
    private static SearchResultActivity search(SearchActivity search, String keyword) throws Exception {
        // The default content view is clicked before search_content is filled.
        // historyIsOfferedFilteredAndCleared repeats this same order before it filters the list.
        search.findViewById(R.id.search_default_content).performClick();
        EditText edit = (EditText) search.findViewById(R.id.search_content);
        edit.setText(keyword);
        // The keyword is submitted through the IME send action, not a button. The screen must then
        // start SearchResultActivity and finish itself, or the two assertions below fail.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEND);
        Intent next = shadowOf(search).getNextStartedActivity();
        assertEquals(SearchResultActivity.class.getName(), next.getComponent().getClassName());
        assertTrue("the search screen closes", search.isFinishing());
        // The captured intent is turned into a live activity. The 1500 ms settle lets the first
        // page of results load before callers inspect the list.
        SearchResultActivity results = AppDriver.open(next);
        AppDriver.settle(1500);
        return results;
    }

    /**
     * Each sort change reloads the list, so this helper settles again on its own. It reads the
     * first laid-out child of the pull-to-refresh's inner ListView and returns the first text
     * AppDriver.texts finds in it, which the tests compare with product titles.
     */
    private static String firstRow(SearchResultActivity results) throws Exception {
        AppDriver.settle(1500);
        ListView list = ((PullToRefreshListView) results.findViewById(R.id.lst_feed)).getRefreshableView();
        return AppDriver.texts(list.getChildAt(0)).get(0);
    }

    /**
     * Checks the default order, then the price-descending choice from the order pop-up, then a tap
     * on the price header that puts the default first row back on top. Finally, a buyer row opens
     * the web product page for product 501.
     */
    @Test
    public void productsFromTheMarketSearchBarSortAndOpen() throws Exception {
        MainActivityV3 main = AppDriver.startApp();
        main.findViewById(R.id.market_search_default).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        // The market bar must pass user_mode 0; the shop-tab test expects 1. The -1 default makes
        // a missing extra fail instead of passing by accident.
        assertEquals(0, open.getIntExtra("user_mode", -1));
        SearchResultActivity results = search((SearchActivity) AppDriver.open(open), "杭州织造");
        assertEquals("best selling first", "纯棉圆领短袖T恤", firstRow(results));

        results.findViewById(R.id.ly_order_filter).performClick();
        // The order filter is a view inside the results layout, not a PopupWindow. Its visibility
        // is what opens and closes it.
        View pop = results.findViewById(R.id.ly_search_filter_pop);
        assertEquals(View.VISIBLE, pop.getVisibility());
        pop.findViewById(R.id.spv_price_desc).performClick();
        assertEquals(View.GONE, pop.getVisibility());
        // Choosing an order also rewrites the label of the order filter.
        assertEquals("价格从高到低", ((android.widget.TextView) results.findViewById(R.id.tv_order_filter)).getText());
        assertEquals("碎花雪纺连衣裙", firstRow(results));

        results.findViewById(R.id.tv_order_filter_price).performClick();
        assertEquals("纯棉圆领短袖T恤", firstRow(results));

        // AppDriver.find hands back one buyer product row. Clicking it must start ItemWebActivity
        // carrying PID 501.
        SearchResultBuyerProdView row = AppDriver.find(results.findViewById(R.id.lst_feed), SearchResultBuyerProdView.class);
        row.performClick();
        Intent page = shadowOf(results).getNextStartedActivity();
        assertEquals(ItemWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(501, page.getIntExtra("PID", -1));
    }

    @Test
    public void aResellerSearchingFromTheShopTabOpensTheProductPageToStockIt() throws Exception {
        AppDriver.login("13800000003", "123456");
        MainActivityV3 main = AppDriver.startApp();
        ((android.widget.TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(4);
        // Switching to tab 4 loads the shop tab. The settle gives it time before its search entry
        // is clicked.
        AppDriver.settle(500);
        AppDriver.drainStarts(); // screens the start-up and the login opened
        main.findViewById(R.id.ly_search).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        // From the shop tab the search screen gets user_mode 1, and the results then use seller
        // rows instead of buyer rows.
        assertEquals(1, open.getIntExtra("user_mode", -1));
        SearchResultActivity results = search((SearchActivity) AppDriver.open(open), "蓝莓");
        AppDriver.find(results.findViewById(R.id.lst_feed), SearchResultSellerProdView.class).performClick();
        Intent page = shadowOf(results).getNextStartedActivity();
        assertEquals(ItemWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(506, page.getIntExtra("PID", -1));
        ItemWebActivity item = AppDriver.open(page);
        android.widget.TextView stock = (android.widget.TextView) item.findViewById(R.id.tv_freeget);
        // This polls at most 80 times at 100 ms, about 8 seconds, and stops as soon as tv_freeget
        // has text. If the text never arrives, the assertion below fails and shows the empty
        // value.
        for (int i = 0; i < 80 && stock.getText().length() == 0; i++) {
            AppDriver.settle(100);
        }
        assertEquals(item.getString(R.string.web_bottom_freestock), stock.getText().toString());
    }

    @Test
    public void shopsAreSearchedWhenTheShopOptionIsChosen() throws Exception {
        // The search screen is built directly in buyer mode, so the scope selector is the only
        // thing that changes between this test and a product search.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                new Intent().putExtra("user_mode", 0)).setup().get();
        search.findViewById(R.id.search_select).performClick();
        // The scope choices live in a real PopupWindow. It is fetched from the application's
        // shadow, not from the activity's view tree.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.sel_shop).performClick();
        assertEquals("店铺", ((android.widget.TextView) search.findViewById(R.id.search_select)).getText());

        SearchResultActivity results = search(search, "百货");
        List<String> texts = AppDriver.texts(results.findViewById(R.id.lst_feed));
        // The whole list of texts is passed as the message, so a failure shows everything the
        // results screen listed.
        assertTrue(texts.toString(), texts.contains("义乌小百货"));
        assertTrue(texts.toString(), !texts.contains("山里鲜果园"));
    }

    @Test
    public void historyIsOfferedFilteredAndCleared() throws Exception {
        // Each search runs on a screen of its own. Every completed search stores its keyword,
        // which leaves two entries in the history.
        search(Robolectric.buildActivity(SearchActivity.class).setup().get(), "蓝莓");
        search(Robolectric.buildActivity(SearchActivity.class).setup().get(), "收纳");

        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ListView history = (ListView) search.findViewById(R.id.search_lstv);
        AppDriver.settle(200);
        List<String> shown = AppDriver.texts(history);
        // The check needs the newer keyword to be present and listed above the older one. If the
        // older one were missing, indexOf would return -1 and the second comparison would fail.
        assertTrue(shown.toString(), shown.indexOf("收纳") >= 0 && shown.indexOf("收纳") < shown.indexOf("蓝莓"));

        search.findViewById(R.id.search_default_content).performClick();
        ((EditText) search.findViewById(R.id.search_content)).setText("蓝");
        AppDriver.settle(200);
        // A ListView with footers wraps its adapter, and the wrapper's count includes the footers.
        // Subtracting them leaves the filtered entries, and exactly one of them starts with the
        // typed prefix.
        assertEquals(1, history.getAdapter().getCount() - history.getFooterViewsCount());

        // Tapping the first entry must start a new search that carries that keyword in
        // search_content.
        history.performItemClick(history.getChildAt(0), 0, 0);
        Intent again = shadowOf(search).getNextStartedActivity();
        assertEquals("蓝莓", again.getStringExtra("search_content"));

        SearchActivity fresh = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ListView list = (ListView) fresh.findViewById(R.id.search_lstv);
        AppDriver.settle(200);
        // The last child is the clear footer. After it is clicked, the stored history must be
        // empty and the adapter must hold nothing, not even the footer.
        list.getChildAt(list.getChildCount() - 1).performClick();
        assertEquals("", SearchHistory.getHistory());
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void aKeywordWithoutMatchesShowsTheEmptyView() throws Exception {
        // For a keyword that matches nothing, the results list is hidden and the empty view with
        // its message is shown instead.
        SearchResultActivity results = search(Robolectric.buildActivity(SearchActivity.class).setup().get(), "不存在的东西");
        assertEquals(View.GONE, results.findViewById(R.id.lst_feed).getVisibility());
        assertEquals(View.VISIBLE, results.findViewById(R.id.comment_empty).getVisibility());
        assertEquals("还没有商品哦~", ((android.widget.TextView) results.findViewById(R.id.emp_text)).getText());
    }
}
