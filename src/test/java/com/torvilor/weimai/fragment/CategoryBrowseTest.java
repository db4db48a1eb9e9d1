/*
 * Drives the category tab under Robolectric and checks four things: a third-level category opens
 * search results filtered by class, a pull-down refresh ends, a second-level entry opens its hot
 * suggestions, and the all-categories dialog moves the pager. Each test starts the app fresh,
 * switches to the tab with openCategoryTab and waits before reading any views. Views are found by
 * walking the tree with items and collect. Screens the tab opens are read back from the activity's
 * shadow as started intents, then launched with AppDriver.open.
 */
package com.torvilor.weimai.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TabHost;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.torvilor.weimai.AppDriver;
import com.torvilor.weimai.R;
import com.torvilor.weimai.activity.HotSuggestActivity;
import com.torvilor.weimai.activity.MainActivityV3;
import com.torvilor.weimai.activity.SearchActivity;
import com.torvilor.weimai.activity.SearchResultActivity;
import com.torvilor.weimai.widget.CategorySecondView;
import com.torvilor.weimai.widget.CategoryThirdItemView;
import com.torvilor.weimai.widget.refresh.PullToRefreshListView;
import com.torvilor.weimai.util.UserPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The category tab (CateFragment): a page per top category, third level -> results, "all categories" dialog. */
@RunWith(RobolectricTestRunner.class)
public class CategoryBrowseTest {

    @Before
    public void setUp() throws Exception {
        // The return value is not needed here. Only MarketFeedTest keeps it, to edit the product
        // store.
        AppDriver.backend();
        // Stored prefs outlive a test, so clearing the session makes each test here start logged
        // out.
        UserPrefs.clearUserSession();
    }

    /**
     * Index 1 of the TabHost is the category tab. The 2500 ms settle lets its pages load, and the
     * returned tab-content view is the root for every later lookup.
     */
    private static View openCategoryTab(MainActivityV3 main) throws Exception {
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        AppDriver.settle(2500);
        return main.findViewById(R.id.main_tab_content);
    }

    @Test
    public void aThirdLevelCategoryListsItsProducts() throws Exception {
        MainActivityV3 main = AppDriver.startApp();
        View tab = openCategoryTab(main);
        List<String> texts = AppDriver.texts(tab);
        // Both top categories must be present before drilling in, which also shows the category
        // data has arrived.
        assertTrue(texts.toString(), texts.contains("女装") && texts.contains("家居"));

        // items returns visible matches in depth-first order, so get(0) is the first visible
        // third-level item.
        CategoryThirdItemView third = items(tab, CategoryThirdItemView.class).get(0);
        third.performClick();
        // getNextStartedActivity removes the intent it returns, so each click's intent is read
        // right after that click.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchResultActivity.class.getName(), intent.getComponent().getClassName());
        SearchResultActivity results = AppDriver.open(intent);
        AppDriver.settle(2000);
        // rows builds every row through the adapter rather than reading on-screen children, so
        // rows below the viewport are counted too.
        List<String> found = rows(AppDriver.find(results.findViewById(R.id.lst_feed), ListView.class));
        assertTrue(intent.getStringExtra("search_content") + " -> " + found, found.contains("纯棉圆领短袖T恤"));
        // Results follow the class id carried in the intent. A product whose title does not match
        // the search text still appears, and a product from another top category does not.
        assertTrue("the class decides, not its name: " + found, found.contains("宽松落肩短袖上衣"));
        assertTrue(found.toString(), !found.contains("日式陶瓷碗四件套"));
    }

    @Test
    public void aPullDownRefreshesTheCategoryPageAndEnds() throws Exception {
        MainActivityV3 main = AppDriver.startApp();
        View tab = openCategoryTab(main);
        PullToRefreshListView page = null;
        // There is one pull-to-refresh list per pager page. collect checks only each view's own
        // visibility, so isShown is what filters out lists inside hidden pages. The loop keeps the
        // last list that is shown.
        for (PullToRefreshListView shown : items(tab, PullToRefreshListView.class)) {
            page = shown.isShown() ? shown : page;
        }
        // Dragging from y 40 down to 400 starts a refresh. The refreshing label must appear at
        // once, be gone after settling, and leave the list scrolled back to 0.
        AppDriver.drag(page, 40, 400);
        assertTrue(AppDriver.texts(page).toString(), AppDriver.texts(page).contains("正在刷新..."));
        AppDriver.settle(2000);
        assertTrue(AppDriver.texts(page).toString(), !AppDriver.texts(page).contains("正在刷新..."));
        assertEquals(0, page.getScrollY());
    }

    @Test
    public void aSecondLevelOpensItsHotSuggestions() throws Exception {
        MainActivityV3 main = AppDriver.startApp();
        View tab = openCategoryTab(main);
        CategorySecondView second = null;
        // Keeps the last second-level view whose texts include this label, so second is null if
        // the label is missing.
        for (CategorySecondView view : items(tab, CategorySecondView.class)) {
            if (AppDriver.texts(view).contains("上装")) {
                second = view;
            }
        }
        assertNotNull(AppDriver.texts(tab).toString(), second);
        // Without draining, the next read would return an intent queued at start-up instead of
        // this click's.
        AppDriver.drainStarts(); // screens the start-up opened
        second.findViewById(R.id.opr_ly).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(HotSuggestActivity.class.getName(), intent.getComponent().getClassName());
        // The -1 default means a missing key_class_id extra fails this check instead of passing
        // silently.
        assertEquals(11, intent.getIntExtra("key_class_id", -1));
        HotSuggestActivity hot = AppDriver.open(intent);
        AppDriver.settle(2500);
        List<String> texts = AppDriver.texts(hot.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("T恤") && texts.contains("衬衫"));

        PullToRefreshListView list = AppDriver.find(hot.getWindow().getDecorView(), PullToRefreshListView.class);
        // Selecting the last row puts the list at its end, and the upward drag from 200 to 20 then
        // asks for another page. Comparing with firstPage shows the attempt neither appends nor
        // drops rows.
        List<String> firstPage = rows(list.getRefreshableView());
        list.getRefreshableView().setSelection(list.getRefreshableView().getCount() - 1);
        AppDriver.settle(300);
        AppDriver.drag(list, 200, 20); // load more: the class has no second page
        AppDriver.settle(2000);
        assertEquals(firstPage, rows(list.getRefreshableView()));
    }

    @Test
    public void theAllCategoriesDialogSwitchesThePage() throws Exception {
        MainActivityV3 main = AppDriver.startApp();
        View tab = openCategoryTab(main);
        ViewPager pager = (ViewPager) tab.findViewById(R.id.markect_pager);
        // The pager starts on the first top category.
        assertEquals(0, pager.getCurrentItem());

        tab.findViewById(R.id.pagerall).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        GridView grid = (GridView) dialog.findViewById(R.id.grid_markect_all);
        AppDriver.settle(200);
        assertTrue(AppDriver.texts(grid).toString(), AppDriver.texts(grid).contains("食品"));
        // Clicking grid position 2 must close the dialog and move the pager to page 2, so a dialog
        // position maps straight to a pager index. getChildAt(2) needs at least three laid-out
        // children, which the 200 ms settle above gives time for.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        AppDriver.settle(1500);
        assertTrue(!dialog.isShowing());
        assertEquals(2, pager.getCurrentItem());

        // The search box at the top of the tab opens the search screen directly.
        tab.findViewById(R.id.market_search_default).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** The texts of the list's rows, as its adapter builds them. */
    private static List<String> rows(ListView list) {
        // Passing a null convertView makes the adapter inflate a fresh row each time. All row
        // texts are joined in adapter order, so the result cannot show which row a text came from.
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.addAll(AppDriver.texts(list.getAdapter().getView(i, null, list)));
        }
        return texts;
    }

    private static <V extends View> List<V> items(View root, Class<V> type) {
        List<V> out = new ArrayList<V>();
        collect(root, type, out);
        return out;
    }

    private static <V extends View> void collect(View v, Class<V> type, List<V> out) {
        // A visible match is taken and its children are not searched. A match that is not VISIBLE
        // falls through to the else branch, so its children are still walked if it is a ViewGroup.
        // Hidden ancestors are walked the same way.
        if (type.isInstance(v) && v.getVisibility() == View.VISIBLE) {
            out.add(type.cast(v));
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), type, out);
            }
        }
    }
}
