/*
 * Runs the add-product flow in ItemActivityV2. openAddItem goes from the shop tab's panel through
 * the add dialog. addPhoto hands a generated JPEG back as the gallery's result. pickCategory taps
 * a named row in CategoryActivity and returns its result, and AppDriver.type fills the text fields
 * before the title button saves. One test then finds the product in the shop list and on the
 * backend and edits it through ShopManageActivity. The other checks that save refuses, in order, a
 * missing photo, a missing category and a total above the limit.
 */
package com.torvilor.weimai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.GridView;
import android.widget.TextView;

import com.torvilor.weimai.AppDriver;
import com.torvilor.weimai.R;
import com.torvilor.weimai.util.UserPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Publish my own product ("添加商品" → "自己的商品"): photo, category, name, price, stock, freight; edit it. */
@RunWith(RobolectricTestRunner.class)
public class PublishItemTest {

    @Before
    public void setUp() throws Exception {
        AppDriver.backend();
        UserPrefs.clearUserSession(); // the prefs outlive a test: wait for this login, not an earlier one
        AppDriver.login("13800000001", "123456");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the phone has its storage mounted
    }

    /** The add-product screen, reached from the shop tab's "添加商品" dialog. */
    private static ItemActivityV2 openAddItem() throws Exception {
        MainActivityV3 main = AppDriver.startApp();
        // Switches straight to the shop tab; the settle lets its panel lay out so getChildAt below
        // finds a cell.
        main.goToShopFragment();
        AppDriver.settle(1500);
        GridView panel = (GridView) main.findViewById(R.id.gv_panel);
        // The second cell of gv_panel opens the add dialog, whose additem_ly_self row starts
        // ItemActivityV2 from Main.
        panel.performItemClick(panel.getChildAt(1), 1, panel.getAdapter().getItemId(1));
        ShadowDialog.getLatestDialog().findViewById(R.id.additem_ly_self).performClick();
        ItemActivityV2 item = AppDriver.open(AppDriver.waitForStart(main, 2000));
        AppDriver.settle(500);
        return item;
    }

    /** Picks one photo: the grid's add cell, "从相册选择", and the gallery's answer. */
    private static void addPhoto(ItemActivityV2 item) throws Exception {
        GridView grid = (GridView) item.findViewById(R.id.item_imgs_view);
        // Drops earlier starts so getNextStartedActivity below returns the gallery intent.
        AppDriver.drainStarts();
        // The add cell is the grid's last child, so it is found at childCount - 1 however many
        // photos are already there.
        grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.image_preview).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.from_local).performClick();
        Intent gallery = shadowOf(item).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        // A real 60x60 JPEG file is written because the result carries only file paths, which the
        // app then reads.
        File photo = File.createTempFile("photo", ".jpg");
        FileOutputStream out = new FileOutputStream(photo);
        Bitmap.createBitmap(60, 60, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.JPEG, 80, out);
        out.close();
        ArrayList<String> files = new ArrayList<String>();
        files.add(photo.getPath());
        // The gallery answers with a 'files' string list; one path adds one photo.
        shadowOf(item).receiveResult(gallery, Activity.RESULT_OK, new Intent().putStringArrayListExtra("files", files));
        AppDriver.settle(1500);
    }

    /** The category screen: tap the row named {@code name}, hand its answer back. */
    private static void pickCategory(ItemActivityV2 item, String name) throws Exception {
        AppDriver.drainStarts();
        item.findViewById(R.id.item_categary_layer).performClick();
        Intent opened = shadowOf(item).getNextStartedActivity();
        CategoryActivity categories = AppDriver.open(opened);
        GridView list = (GridView) categories.findViewById(R.id.category_gridView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row view is built from the adapter and searched for the name; the first match
            // is clicked and the loop stops, and with no match nothing is clicked.
            if (AppDriver.texts(list.getAdapter().getView(i, null, list)).contains(name)) {
                list.performItemClick(null, i, list.getItemIdAtPosition(i));
                break;
            }
        }
        ShadowActivity shadow = shadowOf(categories);
        // The category screen's own result code and intent are delivered to ItemActivityV2 as its
        // activity result.
        shadowOf(item).receiveResult(opened, shadow.getResultCode(), shadow.getResultIntent());
    }

    /** Product titles in my shop's product list. */
    private static List<String> shopTitles() throws Exception {
        ShopProductsActivity products = Robolectric.buildActivity(ShopProductsActivity.class).setup().get();
        AppDriver.settle(1500);
        return AppDriver.shopProductTitles(products);
    }

    @Test
    public void publishAProductOfMyOwn() throws Exception {
        // A clock suffix from 0 to 99999 keeps the name distinct across runs so the list and
        // search find this product; for example, a time ending in 1234567 gives '手工皂34567'.
        String name = "手工皂" + (System.currentTimeMillis() % 100000);
        ItemActivityV2 item = openAddItem();
        addPhoto(item);
        pickCategory(item, "食品");
        assertEquals("食品", ((TextView) item.findViewById(R.id.item_categary_text)).getText().toString());
        AppDriver.type(item, R.id.item_name_text, name);
        AppDriver.type(item, R.id.item_price_text, "25.5");
        AppDriver.type(item, R.id.item_stock_text, "30");
        AppDriver.type(item, R.id.item_freight_text, "0");
        item.findViewById(R.id.title_right_button).performClick();
        AppDriver.settle(2000);
        assertEquals("商品发布成功", AppDriver.toastText());
        assertTrue(item.isFinishing());
        List<String> titles = shopTitles();
        assertTrue(titles.toString(), titles.contains(name));
        // kept under the backend's own 食品 (id 3 of the category tab's tree)
        String pid = AppDriver.callAsUser("/client/product/listnew", "keyword", name).getJSONObject("data")
                .getJSONArray("list").getJSONObject(0).getString("pid");
        assertEquals(3, AppDriver.callAsUser("/client/product/detail", "itemid", pid).getJSONObject("data").getInt("categoryId"));

        // edit it from the shop's product screens: its row, "编辑商品", a new name and price, save
        ShopProductsActivity products = Robolectric.buildActivity(ShopProductsActivity.class).setup().get();
        AppDriver.settle(1500);
        // Tapping the product's row in the shop list starts ShopManageActivity for it.
        AppDriver.tapShopProduct(products, name);
        ShopManageActivity manage = AppDriver.open(AppDriver.waitForStart(products, 2000));
        assertTrue("my own product can be edited", AppDriver.texts(manage.getWindow().getDecorView()).contains("编辑商品"));
        // item_edit is the '编辑商品' action; it opens ItemActivityV2 with the product's current
        // fields.
        manage.findViewById(R.id.item_edit).performClick();
        Intent toEdit = shadowOf(manage).getNextStartedActivity();
        ItemActivityV2 edit = AppDriver.open(toEdit);
        AppDriver.settle(1500);
        assertEquals(name, ((TextView) edit.findViewById(R.id.item_name_text)).getText().toString());
        AppDriver.type(edit, R.id.item_name_text, name + "改");
        AppDriver.type(edit, R.id.item_price_text, "19.9");
        edit.findViewById(R.id.title_right_button).performClick();
        AppDriver.settle(2000);
        assertEquals("商品发布成功", AppDriver.toastText());
        // Handing the edit screen's result back is what makes ShopManageActivity finish and return
        // to the list.
        shadowOf(manage).receiveResult(toEdit, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertTrue("back to the list", manage.isFinishing());
        titles = shopTitles();
        // The old name must be gone, showing the edit changed the product rather than adding a
        // second one.
        assertTrue(titles.toString(), titles.contains(name + "改") && !titles.contains(name));
    }

    @Test
    public void saveAsksForThePhotoThenTheCategoryThenAPriceWithinTheLimit() throws Exception {
        ItemActivityV2 item = openAddItem();
        AppDriver.type(item, R.id.item_name_text, "不会发布的商品");
        // Price 499 with freight 10 makes 509, over the 500 limit in the last toast, while the
        // price alone stays under it.
        AppDriver.type(item, R.id.item_price_text, "499");
        AppDriver.type(item, R.id.item_stock_text, "1");
        AppDriver.type(item, R.id.item_freight_text, "10");
        // Each tap stops at the first missing item, so the toasts come one at a time: photo, then
        // category, then total.
        item.findViewById(R.id.title_right_button).performClick();
        assertEquals("请上传商品图片", AppDriver.toastText());
        addPhoto(item);
        item.findViewById(R.id.title_right_button).performClick();
        assertEquals("请选择分类", AppDriver.toastText());
        pickCategory(item, "家居");
        item.findViewById(R.id.title_right_button).performClick();
        assertEquals("price and freight above 500", "微卖总价不能超过500元", AppDriver.toastText());
        // None of the three refused saves finishes the screen.
        assertTrue("nothing sent, the screen stays", !item.isFinishing());
    }
}
