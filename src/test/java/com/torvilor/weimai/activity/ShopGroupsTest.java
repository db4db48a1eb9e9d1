/*
 * Exercises a shop's product groups as the seeded seller, who is logged in fresh for every test.
 * The tests open the group list from the shop products screen, create groups through a dialog,
 * move a product into a group and out again, reorder groups, delete one, and reject an empty name.
 * rows() builds rows straight from a ListView's adapter, and row() picks one by exact title. Group
 * names carry a suffix taken from the clock, so groups left by other tests or runs are not
 * mistaken for this one.
 */
package com.torvilor.weimai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torvilor.weimai.AppDriver;
import com.torvilor.weimai.R;
import com.torvilor.weimai.util.UserPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Shop groups: create one, put a product into it and take it out, order the groups. */
@RunWith(RobolectricTestRunner.class)
public class ShopGroupsTest {

    @Before
    public void setUp() throws Exception {
        AppDriver.backend();
        UserPrefs.clearUserSession(); // the prefs outlive a test: wait for this login, not an earlier one
        // The login comes after the clear, so the session the tests use is this test's own.
        AppDriver.login("13800000001", "123456");
    }

    /** The rows the list's adapter builds (no layout pass needed). */
    private static List<View> rows(ListView list) {
        // Each getView call gets a null convertView, so the adapter inflates new rows every time.
        // Clicks on those detached rows still run the listeners the adapter set.
        List<View> out = new ArrayList<View>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add(list.getAdapter().getView(i, null, list));
        }
        return out;
    }

    /**
     * Rows without a view of titleId, such as a footer, are skipped by the null check. The first
     * exact match wins, and an AssertionError is thrown if none matches.
     */
    private static View row(ListView list, int titleId, String title) {
        for (View v : rows(list)) {
            TextView t = (TextView) v.findViewById(titleId);
            if (t != null && t.getText().toString().equals(title)) {
                return v;
            }
        }
        throw new AssertionError("no row " + title);
    }

    private static ProductCategoryActivity openGroups() throws Exception {
        // Each call builds new screens, so the group list always reflects what the backend holds
        // now.
        ShopProductsActivity products = Robolectric.buildActivity(ShopProductsActivity.class).setup().get();
        AppDriver.settle(1000);
        products.findViewById(R.id.shop_category).performClick();
        // The groups screen is the activity that the shop_category click starts.
        ProductCategoryActivity groups = AppDriver.open(AppDriver.waitForStart(products, 2000));
        AppDriver.settle(1000);
        return groups;
    }

    private static void createGroup(ProductCategoryActivity groups, String name) throws Exception {
        groups.findViewById(R.id.title_right_button).performClick();
        // The title button opens a dialog. The latest dialog is taken to be that one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.content)).setText(name);
        dialog.findViewById(R.id.pop_confirm).performClick();
        // The settle gives the backend call and the list refresh time before the caller looks for
        // the new row.
        AppDriver.settle(1500);
    }

    @Test
    public void createGroupAndAddAProductToIt() throws Exception {
        String name = "夏装" + (System.currentTimeMillis() % 100000);
        ProductCategoryActivity groups = openGroups();
        createGroup(groups, name);
        ListView list = (ListView) groups.findViewById(R.id.cate_lst);
        // A click on a group row opens EditCategoryActivity for that group. The new group starts
        // with a count of 0.
        row(list, R.id.cate_name, name).performClick();
        EditCategoryActivity edit = AppDriver.open(AppDriver.waitForStart(groups, 2000));
        AppDriver.settle(1000);
        assertEquals("本类商品(0)", ((TextView) edit.findViewById(R.id.cate_self)).getText().toString());

        edit.findViewById(R.id.cate_other).performClick();
        AppDriver.settle(1000);
        // The same ListView is reused across both tabs. Switching between cate_self and cate_other
        // changes what its adapter holds.
        ListView products = AppDriver.find(edit.findViewById(R.id.lst_feed), ListView.class);
        // On the other-products tab, item_opr puts the product into this group.
        row(products, R.id.item_title, "碎花雪纺连衣裙").findViewById(R.id.item_opr).performClick();
        AppDriver.settle(1000);

        edit.findViewById(R.id.cate_self).performClick();
        AppDriver.settle(1000);
        assertEquals("本类商品(1)", ((TextView) edit.findViewById(R.id.cate_self)).getText().toString());
        // row() throws if the title is missing, so this call alone asserts that the product is now
        // in the group.
        row(products, R.id.item_title, "碎花雪纺连衣裙");

        // A freshly opened group list shows the count stored at the backend next to the group
        // name.
        ListView again = (ListView) openGroups().findViewById(R.id.cate_lst);
        TextView info = (TextView) row(again, R.id.cate_name, name).findViewById(R.id.cate_info);
        assertEquals("(1件商品)", info.getText().toString());

        // This tap happens on the group's own tab, so item_opr now takes the product out again.
        row(products, R.id.item_title, "碎花雪纺连衣裙").findViewById(R.id.item_opr).performClick();
        AppDriver.settle(1000);
        assertEquals("本类商品(0)", ((TextView) edit.findViewById(R.id.cate_self)).getText().toString());
        for (View v : rows(products)) {
            TextView t = (TextView) v.findViewById(R.id.item_title);
            assertTrue("gone from the group's list at once", t == null || !t.getText().toString().equals("碎花雪纺连衣裙"));
        }
    }

    @Test
    public void movingAGroupUpIsKept() throws Exception {
        // The second name is the first with a prefix. The two are distinct, and both carry the
        // same per-run suffix.
        String first = "春装" + (System.currentTimeMillis() % 100000), second = "秋" + first;
        ProductCategoryActivity groups = openGroups();
        createGroup(groups, first);
        createGroup(groups, second);
        groups.findViewById(R.id.title_right_button2).performClick();
        ProductCategoryEditActivity edit = AppDriver.open(AppDriver.waitForStart(groups, 2000));
        // Moving the later-created group up and saving should leave it directly above the first.
        row((ListView) edit.findViewById(R.id.cate_lst), R.id.cate_name, second).findViewById(R.id.sort_up).performClick();
        edit.findViewById(R.id.title_right_button).performClick();
        AppDriver.settle(1500);

        List<String> names = new ArrayList<String>();
        for (View v : rows((ListView) openGroups().findViewById(R.id.cate_lst))) {
            TextView t = (TextView) v.findViewById(R.id.cate_name);
            names.add(t == null ? "" : t.getText().toString()); // the footer: products in no group
        }
        // The expected index is the first group's index minus one. If the first group were
        // missing, that value would be -2 and the check would fail.
        assertEquals(names.toString(), names.indexOf(first) - 1, names.indexOf(second));
    }

    @Test
    public void theGroupLastAfterADeleteOffersNoMoveDown() throws Exception {
        String name = "夏装" + (System.currentTimeMillis() % 100000);
        ProductCategoryActivity groups = openGroups();
        createGroup(groups, name);
        createGroup(groups, "冬" + name);
        createGroup(groups, "秋" + name);
        groups.findViewById(R.id.title_right_button2).performClick();
        ProductCategoryEditActivity edit = AppDriver.open(AppDriver.waitForStart(groups, 2000));
        ListView list = (ListView) edit.findViewById(R.id.cate_lst);
        // Three groups were just created, so the list has at least three rows. The second-to-last
        // row can still move down.
        int last = list.getAdapter().getCount() - 1;
        View row = list.getAdapter().getView(last - 1, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.sort_down).getVisibility());
        // Deleting the last row and confirming in the dialog makes the former second-to-last row
        // the new last.
        list.getAdapter().getView(last, null, list).findViewById(R.id.cate_del).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_positive).performClick();
        // The old row is passed back in as convertView, so the adapter rebinds it with the new
        // state without a layout pass.
        row = list.getAdapter().getView(last - 1, row, list); // the list hands the same row back
        assertEquals(View.GONE, row.findViewById(R.id.sort_down).getVisibility());
    }

    @Test
    public void groupNameMustNotBeEmpty() throws Exception {
        ProductCategoryActivity groups = openGroups();
        groups.findViewById(R.id.title_right_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog is confirmed without typing anything into its content field.
        dialog.findViewById(R.id.pop_confirm).performClick();
        // The toast uses a custom view, so its text is read from that view instead of through
        // getTextOfLatestToast.
        assertEquals("内容不能为空", AppDriver.texts(ShadowToast.getLatestToast().getView()).get(0));
    }
}
