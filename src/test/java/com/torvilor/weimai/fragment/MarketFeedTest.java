/*
 * Drives the market feed on tab 0 and checks four things: feed tiles open different product
 * screens depending on the product, the discount area counts down and the choice areas open their
 * products, the banner opens its web page, and paging works both ways. Tiles are found by building
 * rows through the list's adapter and searching them with tile, tiles and collect. For paging, the
 * test grows the backend's product list through reflection on BackendServer's private store and
 * products fields, holding the store's monitor. It removes the added entries in a finally block so
 * the extra products do not stay in the store whatever the outcome.
 */
package com.torvilor.weimai.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.torvilor.weimai.AppDriver;
import com.torvilor.weimai.R;
import com.torvilor.weimai.activity.GroupItemWebActivity;
import com.torvilor.weimai.activity.ItemWebActivity;
import com.torvilor.weimai.activity.MainActivityV3;
import com.torvilor.weimai.activity.NewProductDetailActivity;
import com.torvilor.weimai.activity.SimpleWebActivity;
import com.torvilor.weimai.backend.BackendServer;
import com.torvilor.weimai.dialog.ProductConfirmDialog;
import com.torvilor.weimai.widget.NewChoiceItemHView;
import com.torvilor.weimai.widget.ProductYouxuanView;
import com.torvilor.weimai.widget.refresh.PullToRefreshListView;
import com.torvilor.weimai.util.UserPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The market feed (tab 0, MarketFragment2): header areas, "you may like" tiles, pull to refresh / load more. */
@RunWith(RobolectricTestRunner.class)
public class MarketFeedTest {

    /**
     * Set by setUp from AppDriver.backend(). Only the product-store helpers read it.
     */
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = AppDriver.backend();
        UserPrefs.clearUserSession();
    }

    @Test
    public void tappingATileOpensTheProductPage() throws Exception {
        MainActivityV3 main = AppDriver.startApp();
        // lst_feed is a PullToRefreshListView. The ListView inside it holds the feed rows whose
        // adapter the helpers use.
        ListView list = ((PullToRefreshListView) main.findViewById(R.id.lst_feed)).getRefreshableView();
        AppDriver.drainStarts(); // screens the start-up opened
        // The tile comes from a row freshly built by the adapter. Its click is expected to start a
        // screen from main, since main's shadow is read next.
        ProductYouxuanView plain = tile(list, "日式陶瓷碗四件套");
        plain.performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(ItemWebActivity.class.getName(), page.getComponent().getClassName());
        // The plain product carries its id as an int under PID. The url extra must equal the URL
        // the WebView loaded and contain that id.
        assertEquals(504, page.getIntExtra("PID", -1));
        ItemWebActivity item = AppDriver.open(page);
        AppDriver.settle(500);
        String url = shadowOf(AppDriver.find(item.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl();
        assertEquals(page.getStringExtra("url"), url);
        assertTrue(url, url.contains("504"));
        // The price area opens the price-table dialog. The detail link then starts a
        // SimpleWebActivity whose WebView loads the product's item page.
        item.findViewById(R.id.ly_comm_price).performClick();
        assertTrue("the price table", ShadowDialog.getLatestDialog() instanceof ProductConfirmDialog);
        item.findViewById(R.id.tv_detail).performClick();
        SimpleWebActivity details = AppDriver.open(shadowOf(item).getNextStartedActivity());
        AppDriver.settle(300);
        assertEquals("http://item.shop.example/504",
                shadowOf(AppDriver.find(details.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl());

        // For a group-buy tile the product id travels as the String extra pid rather than the int
        // PID, alongside an int mid.
        tile(list, "可折叠收纳箱").performClick();
        Intent group = shadowOf(main).getNextStartedActivity();
        assertEquals("a group-buy product opens the group page", GroupItemWebActivity.class.getName(),
                group.getComponent().getClassName());
        assertEquals("505", group.getStringExtra("pid"));
        assertEquals(202, group.getIntExtra("mid", -1));

        // A third kind of product goes to the native detail screen instead of a web page.
        tile(list, "宽松落肩短袖上衣").performClick();
        Intent outside = shadowOf(main).getNextStartedActivity();
        assertEquals("a Taobao product opens the native page", NewProductDetailActivity.class.getName(),
                outside.getComponent().getClassName());
    }

    @Test
    public void theDiscountAreaCountsDownAndTheChoiceAreasOpenTheirProducts() throws Exception {
        MainActivityV3 main = AppDriver.startApp();
        View discount = main.findViewById(R.id.markect_discountarear);
        // The second text in the discount area is the remaining time. It must use two-digit hours,
        // minutes and seconds, so a value such as 剩余 5:03:07 would fail.
        String left = AppDriver.texts(discount).get(1);
        assertTrue(left, left.matches("剩余 \\d\\d:\\d\\d:\\d\\d"));
        AppDriver.drainStarts(); // screens the start-up opened
        ((ViewGroup) discount).getChildAt(0).performClick();
        // The area's first child opens the discount page, passing the URL under
        // SimpleWebActivity.EXTRA_KEY_URL.
        assertEquals("http://mall.shop.example/discount/index",
                shadowOf(main).getNextStartedActivity().getStringExtra(SimpleWebActivity.EXTRA_KEY_URL));

        List<NewChoiceItemHView> choices = new ArrayList<NewChoiceItemHView>();
        // AppDriver.collect fills choices in tree order. Index 3 is therefore the fourth
        // new-choice item, and its click passes product 501's item URL under url.
        AppDriver.collect(main.findViewById(R.id.markect_newchoice), NewChoiceItemHView.class, choices);
        assertTrue(AppDriver.texts(choices.get(3)).toString(), AppDriver.texts(choices.get(3)).contains("基础款"));
        choices.get(3).performClick();
        assertEquals("http://item.shop.example/501", shadowOf(main).getNextStartedActivity().getStringExtra("url"));
        // The choice area below must show this title among its texts.
        List<String> first = AppDriver.texts(main.findViewById(R.id.markect_choice));
        assertTrue(first.toString(), first.contains("好碗配好饭"));
    }

    @Test
    public void tappingTheBannerOpensItsWebPage() throws Exception {
        MainActivityV3 main = AppDriver.startApp();
        android.support.v4.view.ViewPager pager = AppDriver.find(main.findViewById(R.id.markect_banner),
                android.support.v4.view.ViewPager.class);
        // Jumps to page 1 without animation. The loop then matches children by their MainAreaDTO
        // tag rather than by index, and skips untagged children, because child order does not have
        // to follow page order.
        pager.setCurrentItem(1, false);
        AppDriver.settle(300);
        View shown = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getTag() != null
                    && "女装上新".equals(((com.torvilor.weimai.dto.MainAreaDTO) pager.getChildAt(i).getTag()).getTitle())) {
                shown = pager.getChildAt(i);
            }
        }
        AppDriver.drainStarts(); // screens the start-up opened
        shown.performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(SimpleWebActivity.class.getName(), web.getComponent().getClassName());
        SimpleWebActivity page = AppDriver.open(web);
        AppDriver.settle(300);
        assertEquals("http://mall.shop.example/topic/1",
                shadowOf(AppDriver.find(page.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl());
    }

    @Test
    public void pullingUpAppendsTheNextPageAndPullingDownStartsOver() throws Exception {
        // Twelve extra products push the catalogue past one feed page, so a second page exists to
        // load.
        List<Map<String, Object>> extra = addProducts(12);
        try {
            MainActivityV3 main = AppDriver.startApp();
            PullToRefreshListView pull = (PullToRefreshListView) main.findViewById(R.id.lst_feed);
            ListView list = pull.getRefreshableView();
            // This counts adapter rows, not tiles, so the later comparisons hold however many
            // tiles a row carries.
            int firstPage = list.getAdapter().getCount();

            // Load-more needs the list at its very end. The code selects the last row, scrolls by
            // the last child's bottom, then drags upward from 400 to 40.
            list.setSelection(list.getAdapter().getCount() - 1);
            AppDriver.settle(300);
            list.scrollListBy(list.getChildAt(list.getChildCount() - 1).getBottom());
            AppDriver.settle(300);
            AppDriver.drag(pull, 400, 40);
            AppDriver.settle(2000);
            int more = list.getAdapter().getCount();
            assertTrue(firstPage + " -> " + more, more > firstPage);

            // Back at the top, a downward drag refreshes. The count returning to firstPage shows
            // the refresh replaces the appended rows instead of keeping them.
            list.setSelection(0);
            AppDriver.settle(300);
            AppDriver.drag(pull, 40, 400);
            AppDriver.settle(2000);
            assertEquals(firstPage, list.getAdapter().getCount());
        } finally {
            removeProducts(extra);
        }
    }

    /** The feed's tile of this product, in a row as the list's adapter builds it. */
    private static ProductYouxuanView tile(ListView list, String title) {
        // Scans rows in adapter order and returns the first visible tile whose texts include the
        // title. Throwing AssertionError makes the test fail with the missing title in the
        // message.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            for (ProductYouxuanView tile : tiles(list.getAdapter().getView(i, null, list))) {
                if (AppDriver.texts(tile).contains(title)) {
                    return tile;
                }
            }
        }
        throw new AssertionError("no tile " + title);
    }

    private static List<ProductYouxuanView> tiles(View root) {
        List<ProductYouxuanView> out = new ArrayList<ProductYouxuanView>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<ProductYouxuanView> out) {
        // A visible tile is taken without searching inside it. A hidden tile that is a ViewGroup
        // still has its children searched.
        if (v instanceof ProductYouxuanView && v.getVisibility() == View.VISIBLE) {
            out.add((ProductYouxuanView) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** More catalogue products than one feed page holds (copies of the first seed product), kept only for this test. */
    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> addProducts(int n) throws Exception {
        // Each copy is a new LinkedHashMap built from products.get(0), so the store needs at least
        // one product. Ids run from 880 upward, e.g. n = 12 gives 880 to 891, with matching
        // numbered titles and sold set to 0.
        Object store = storeOf(backend);
        List<Map<String, Object>> products = productsOf(store);
        List<Map<String, Object>> added = new ArrayList<Map<String, Object>>();
        // Holding the store's monitor serializes these appends with any code that locks the same
        // object.
        synchronized (store) {
            for (int i = 0; i < n; i++) {
                Map<String, Object> p = new LinkedHashMap<String, Object>(products.get(0));
                p.put("id", 880 + i);
                p.put("title", "加载更多测试商品" + i);
                p.put("sold", 0);
                products.add(p);
                added.add(p);
            }
        }
        return added;
    }

    @SuppressWarnings("unchecked")
    private void removeProducts(List<Map<String, Object>> added) throws Exception {
        Object store = storeOf(backend);
        synchronized (store) {
            // removeAll compares maps by content. The distinct ids and titles given to the copies
            // keep it from matching the seed product they were copied from.
            productsOf(store).removeAll(added);
        }
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> productsOf(Object store) throws Exception {
        // getDeclaredField looks only at fields declared on the store's own runtime class, not
        // inherited ones. setAccessible is what allows reading the private field.
        Field f = store.getClass().getDeclaredField("products");
        f.setAccessible(true);
        return (List<Map<String, Object>>) f.get(store);
    }

    private static Object storeOf(BackendServer backend) throws Exception {
        // Reads BackendServer's private store field from the instance kept in setUp.
        Field f = BackendServer.class.getDeclaredField("store");
        f.setAccessible(true);
        Object store = f.get(backend);
        return store;
    }
}
