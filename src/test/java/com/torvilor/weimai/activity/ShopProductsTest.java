/*
 * Drives the seller's product screens under Robolectric against the backend that setUp prepares,
 * logged in as one fixed seller. The tests cover taking a product off sale and putting it back in
 * a batch, deleting after a confirm dialog, the batch screen's warning when nothing is chosen, and
 * top placement. Screens are reached either by clicking through from the main activity or by
 * building them directly, with AppDriver.settle after each action before anything shown is read.
 * Backend data carries over between tests, so each test makes its own starting state, such as
 * stocking a product before deleting it, or puts it back, such as undoing a top.
 */
package com.torvilor.weimai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.torvilor.weimai.AppDriver;
import com.torvilor.weimai.R;
import com.torvilor.weimai.app.MessageHandler;
import com.torvilor.weimai.dto.PageDTO;
import com.torvilor.weimai.model.Item;
import com.torvilor.weimai.service.ItemService;
import com.torvilor.weimai.net.acc.StockAddAcc;
import com.torvilor.weimai.net.http.WeimaiHttpResponseHandler;
import com.torvilor.weimai.net.requestparams.StatusQueryParams;
import com.torvilor.weimai.net.result.FairyApiResult;
import com.torvilor.weimai.util.UserPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/** Manage my shop's products: the list, one product's shelf state, batch shelving. */
@RunWith(RobolectricTestRunner.class)
public class ShopProductsTest {

    @Before
    public void setUp() throws Exception {
        AppDriver.backend();
        UserPrefs.clearUserSession(); // the prefs outlive a test: wait for this login, not an earlier one
        AppDriver.login("13800000001", "123456");
    }

    private static ShopProductsActivity openProducts() throws Exception {
        // setup() takes the activity through create, start and resume, so anything it asks for on
        // start is already under way when settle waits.
        ShopProductsActivity products = Robolectric.buildActivity(ShopProductsActivity.class).setup().get();
        AppDriver.settle(1500);
        return products;
    }

    @Test
    public void unshelveOneProductThenShelveItAgainInBatch() throws Exception {
        MainActivityV3 main = AppDriver.startApp();
        main.goToShopFragment();
        AppDriver.settle(1500);
        GridView panel = (GridView) main.findViewById(R.id.gv_panel);
        // Position 0 of the shop panel opens ShopProductsActivity; passing the child view and item
        // id mirrors a real tap.
        panel.performItemClick(panel.getChildAt(0), 0, panel.getAdapter().getItemId(0));
        ShopProductsActivity products = AppDriver.open(AppDriver.waitForStart(main, 2000));
        AppDriver.settle(1500);
        List<String> shown = AppDriver.shopProductTitles(products);
        assertTrue(shown.toString(), shown.contains("纯棉圆领短袖T恤"));
        // Comparing the set size with the list size catches a title shown twice: five rows holding
        // four distinct titles fail.
        assertEquals("each product once: " + shown, new HashSet<String>(shown).size(), shown.size());

        AppDriver.tapShopProduct(products, "纯棉圆领短袖T恤");
        ShopManageActivity manage = AppDriver.open(AppDriver.waitForStart(products, 2000));
        // The edit entry must be absent because this product is not the seller's own, so only
        // shelving is offered.
        assertFalse("not mine to edit", AppDriver.texts(manage.getWindow().getDecorView()).contains("编辑商品"));
        AppDriver.clickText(manage, "下架商品");
        AppDriver.settle(1500);
        // After unshelving, the same button reads "上架商品", the action that puts it back.
        assertTrue(AppDriver.texts(manage.getWindow().getDecorView()).contains("上架商品"));
        // The products screen still open underneath drops the title without being reopened.
        assertFalse("the open list follows", AppDriver.shopProductTitles(products).contains("纯棉圆领短袖T恤"));
        // The sort-by-sales control opens a popup that holds the status filters; the latest popup
        // window is fetched through the application shadow.
        products.findViewById(R.id.sort_by_sales).performClick();
        ListView filter = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.pop_listview);
        filter.performItemClick(null, 1, 1); // 已下架
        AppDriver.settle(1500);
        List<String> offSale = AppDriver.shopProductTitles(products);
        // The off-sale view must show the product just unshelved and not "碎花雪纺连衣裙", which has to
        // be on sale at this point.
        assertTrue("the off-sale filter: " + offSale, offSale.contains("纯棉圆领短袖T恤") && !offSale.contains("碎花雪纺连衣裙"));

        products.findViewById(R.id.shop_batmanager).performClick();
        ProductBatchManageActivity batch = AppDriver.open(AppDriver.waitForStart(products, 2000));
        AppDriver.settle(1500);
        ListView rows = AppDriver.find(batch.getWindow().getDecorView(), ListView.class);
        // Each row's text starts with its product title. Exactly the two titles are checked and
        // every other row is unchecked, so the batch action touches only those two.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            String row = (String) rows.getAdapter().getItem(i);
            rows.setItemChecked(i, row.startsWith("纯棉圆领短袖T恤") || row.startsWith("碎花雪纺连衣裙"));
        }
        AppDriver.clickText(batch, "上架");
        AppDriver.settle(1500);
        // A fresh products screen is opened so the check reads the list as it now comes back, not
        // the old screen's copy.
        List<String> after = AppDriver.shopProductTitles(openProducts());
        assertTrue(after.toString(), after.contains("纯棉圆领短袖T恤") && after.contains("碎花雪纺连衣裙"));
    }

    @Test
    public void deleteAStockedProductAfterConfirming() throws Exception {
        // Product 506 is stocked into the shop first, so a product to delete is there whatever
        // earlier runs left. Either callback outcome is accepted.
        StatusQueryParams params = new StatusQueryParams();
        params.setPid(506);
        new StockAddAcc(params, new WeimaiHttpResponseHandler<FairyApiResult>() {
            @Override
            public void onSuccess(FairyApiResult result) {
            }

            @Override
            public void onFailure(int statusCode, FairyApiResult result) {
            } // already stocked is as good
        }).access();
        AppDriver.settle(1000);
        ShopProductsActivity products = openProducts();
        AppDriver.tapShopProduct(products, "云南高山蓝莓 4盒装");
        ShopManageActivity manage = AppDriver.open(AppDriver.waitForStart(products, 2000));
        AppDriver.clickText(manage, "删除商品");
        // The delete button opens a confirm dialog, and the delete goes ahead only through its
        // positive button.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle(1500);
        // isFinishing turns true once the screen calls finish after the delete.
        assertTrue("the screen closes", manage.isFinishing());
        assertFalse(AppDriver.shopProductTitles(openProducts()).contains("云南高山蓝莓 4盒装"));
    }

    @Test
    public void batchActionWithoutAChoiceAsksForOne() throws Exception {
        // The screen is built directly with nothing checked, so the batch action has no choice to
        // act on.
        ProductBatchManageActivity batch = Robolectric.buildActivity(ProductBatchManageActivity.class).setup().get();
        AppDriver.settle(1000);
        AppDriver.clickText(batch, "下架");
        assertEquals("请选择商品", AppDriver.toastText());
    }

    @Test
    public void setTopPutsAProductFirstInTheShop() throws Exception {
        // only the older item screen (ItemOpWebActivity, opened by nothing in the app now) offers "置顶";
        // it is given a model.Item of my shop's product list (/client/product/list), as the old item lists did
        final List<Item> items = new ArrayList<Item>();
        // Page 1 of the shop's items is requested with the stored user id and token. The success
        // handler copies that page into the list searched below.
        ItemService.getShopItems(new MessageHandler() {
            @Override
            public void onMessageReceived(Message msg) {
                items.addAll(((PageDTO<Item>) msg.obj).getResult());
            }

            @Override
            public void onMessageError(Message msg) {
            }
        }, UserPrefs.getUserId(), UserPrefs.getUserToken(), 1);
        AppDriver.settle(1000);
        Item dress = null;
        // Keeps the last item whose name matches; dress stays null when none does.
        for (Item i : items) {
            dress = "碎花雪纺连衣裙".equals(i.getItemName()) ? i : dress;
        }
        Intent open = new Intent(RuntimeEnvironment.application, ItemOpWebActivity.class).putExtra("item", dress);
        ItemOpWebActivity page = AppDriver.open(open);
        TextView top = (TextView) page.findViewById(R.id.tv_setTop);
        // The label reads "取消置顶" when the product is already on top, so its text gives the
        // starting state.
        boolean wasTop = "取消置顶".equals(top.getText().toString());
        top.performClick();
        AppDriver.settle(1500);
        // One click flips the label from "置顶" to "取消置顶" or back.
        assertEquals(wasTop ? "置顶" : "取消置顶", top.getText().toString());
        List<String> shown = AppDriver.shopProductTitles(openProducts());
        // a topped product comes first, its title led by the 置顶 icon (a span over two leading blanks)
        assertEquals(shown.toString(), !wasTop, "  碎花雪纺连衣裙".equals(shown.get(0)));
        // Only a product this test put on top is clicked back. One that started on top was taken
        // off by the first click and stays that way.
        if (!wasTop) {
            top.performClick(); // back as it was
            AppDriver.settle(1500);
        }
    }
}
