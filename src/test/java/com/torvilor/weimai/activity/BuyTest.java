/*
 * Robolectric tests of the buying paths against the test backend. They cover the path from product
 * page to buy box to order confirmation to the Alipay pay page, addresses created, picked and
 * deleted with the region wheels, group buys from the group area and from a shared group link, and
 * the stock and missing-address checks that come before an order is placed. Each test starts
 * logged in as the same buyer, with prefs reset and earlier screen starts dropped, and tearDown
 * resets prefs again. Each UI step is checked against the backend's own order or address record
 * through client API calls made as the current user. Payment, delivery and receipt are advanced by
 * calling backend endpoints directly.
 */
package com.torvilor.weimai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.torvilor.weimai.AppDriver;
import com.torvilor.weimai.R;
import com.alipay.sdk.app.PayTask;
import com.torvilor.weimai.dialog.DelAddressDialog;
import com.torvilor.weimai.dialog.ProductConfirmDialog;
import com.torvilor.weimai.util.UserPrefs;
import com.torvilor.weimai.widget.msgcard.TuanCreateCard;
import com.torvilor.weimai.widget.refresh.PullToRefreshListView;
import com.torvilor.weimai.widget.wheel.WheelView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLEncoder;
import java.util.List;

/** Buy a product and pay, shipping addresses, group buy. */
@RunWith(RobolectricTestRunner.class)
public class BuyTest {

    @Before
    public void setUp() throws Exception {
        AppDriver.backend();
        AppDriver.resetPrefs();
        AppDriver.login("13800000003", "123456");
        AppDriver.drainStarts(); // the login screen's way home is not part of these tests
    }

    @After
    public void tearDown() throws Exception {
        AppDriver.resetPrefs(); // leave the next test class a fresh start
    }

    @Test
    public void buyingAProductCreatesAnUnpaidOrderAndOpensItsPayPage() throws Exception {
        // The confirm screen needs an address on file, so a default one is created for this buyer
        // first.
        haveAddress();
        // a product tile (AppUtils.openItemPage) opens the product page; its web page asks for the buy box
        Intent tile = new Intent(RuntimeEnvironment.application, ItemWebActivity.class);
        // The url, PID, mid and IMG extras are set as a product tile would pass them for product
        // 504.
        tile.putExtra("url", "http://item.shop.example/504&ishidebar=1");
        tile.putExtra("PID", 504);
        tile.putExtra("mid", 202);
        tile.putExtra("IMG", "http://static.shop.example/p/504.jpg");
        ItemWebActivity item = AppDriver.open(tile);
        // The settle calls before and after showExtra give the page and then the buy box time to
        // load their data.
        AppDriver.settle(1500);
        item.showExtra();
        AppDriver.settle(1500);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The buy box is a ProductConfirmDialog, and its colour options are a GridView inside
        // buy_attrbute_other.
        assertTrue(dialog instanceof ProductConfirmDialog);
        GridView colours = AppDriver.find(dialog.findViewById(R.id.buy_attrbute_other), GridView.class);
        // Position 1 is the second colour, and the order later records it as 花色:素白.
        colours.performItemClick(colours.getChildAt(1), 1, 1);
        EditText count = (EditText) dialog.findViewById(R.id.buy_content);
        count.setText(""); // a cleared count counts up from nothing
        // Starting from an empty count, one increment must give exactly 1, so an empty field
        // counts as zero and is not refused.
        dialog.findViewById(R.id.buy_inc).performClick();
        assertEquals("1", count.getText().toString());
        dialog.findViewById(R.id.buy_confirm).performClick();
        // The confirm screen must show the product name and the receiver from haveAddress.
        ConfirmOrderActivity confirm = AppDriver.open(AppDriver.waitForStart(item, 5000));
        AppDriver.settle(1500);
        List<String> texts = AppDriver.texts(confirm.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("日式陶瓷碗四件套"));
        assertTrue(texts.toString(), texts.contains("张三"));
        // The count is cleared again and incremented twice, giving 2; the backend order confirms
        // this as buy_num 2 and a total of 98.00, which is 49.00 each.
        AppDriver.type(confirm, R.id.buy_content, "");
        confirm.findViewById(R.id.buy_inc).performClick();
        confirm.findViewById(R.id.buy_inc).performClick(); // two of them
        confirm.findViewById(R.id.sb_order_seceret).performClick(); // bought under my own name
        // Submitting creates the order and loads its pay page into web_container on the same
        // screen; no new screen is started.
        confirm.findViewById(R.id.tv_order_confirm).performClick();
        AppDriver.settle(1500);
        String payUrl = shadowOf((WebView) confirm.findViewById(R.id.web_container)).getLastLoadedUrl();
        assertNotNull(payUrl);
        assertTrue(payUrl, payUrl.contains("/pay/alipay?order_id="));
        // The order id is everything after the first '=' in the pay URL, so this depends on
        // order_id being the first '=' in the URL.
        String oid = payUrl.substring(payUrl.indexOf('=') + 1);
        assertTrue(AppDriver.get(payUrl.substring(payUrl.indexOf("/pay/"))).contains("待支付")); // what the WebView loads
        JSONObject order = AppDriver.callAsUser("/client/buyer/order/info", "oid", oid).getJSONObject("data");
        // Status 1 is the unpaid state the order is in before any payment notice arrives.
        assertEquals(1, order.getInt("status"));
        assertEquals("花色:素白", order.getString("sku"));
        assertEquals("2", order.getString("buy_num"));
        assertEquals("98.00", order.getString("total_price"));
        assertEquals("张三", order.getJSONObject("address").getString("name"));

        // with Alipay's app at hand the cashier takes the page over and hands back the return link
        WebView pay = (WebView) confirm.findViewById(R.id.web_container);
        // setAnswerForTests fixes what PayTask returns: result 9000 and the app's back-to-orders
        // link. The finally block clears it, so later tests get the normal behaviour.
        PayTask.setAnswerForTests("9000", "weimai://backtoorderlist");
        try {
            // The pay URL is handed to the WebView client as a page navigation would hand it, so
            // the client runs the pay task and follows the returned link.
            shadowOf(pay).getWebViewClient().shouldOverrideUrlLoading(pay, payUrl);
            AppDriver.settle(500);
        } finally {
            PayTask.setAnswerForTests(null, null);
        }
        // The returned link must start MyOrderActivity and finish the confirm screen.
        Intent back = AppDriver.waitForStart(confirm, 1000);
        assertEquals(MyOrderActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(confirm.isFinishing());

        // paid, sent and received, its review carries the buyer's name
        AppDriver.get("/pay/alipay/notify?order_id=" + oid);
        // The notify, deliver, change and comment calls move the order through paid, shipped,
        // received and reviewed without the UI.
        AppDriver.get("/merchant/deliver?order_id=" + oid + "&express=EMS&number=E" + oid);
        AppDriver.callAsUser("/client/buyer/order/change", "oid", oid);
        AppDriver.callAsUser("/client/buyer/comment/add", "oid", oid, "comment", "碗很厚实");
        // The review at index 0 of product 504's list is expected to carry this account's display
        // name.
        assertEquals("王姐", AppDriver.call("/client/product/comment/list", "pid", "504").getJSONArray("data")
                .getJSONObject(0).getString("username"));
    }

    @Test
    public void addressesAreAddedWithTheWheelsPickedAndDeleted() throws Exception {
        // The nanoTime suffix, from 0 to 99999, gives each run a fresh name, so rowOf and the
        // indexOf check cannot match an address left by an earlier run.
        String name = "李四" + System.nanoTime() % 100000;
        // the confirm-order screen opens the list for a result
        ActivityController<AddressListActivity> list = Robolectric.buildActivity(AddressListActivity.class,
                new Intent(RuntimeEnvironment.application, AddressListActivity.class)).setup();
        AppDriver.settle(1000);
        // The list is kept live through its controller so that it can be paused and resumed later
        // to load again.
        list.get().findViewById(R.id.tv_add_new).performClick();
        CreateAddressActivity create = AppDriver.open(AppDriver.waitForStart(list.get(), 2000));
        ((EditText) create.findViewById(R.id.et_name)).setText(name);
        ((EditText) create.findViewById(R.id.et_mobile)).setText("13900000013");
        ((EditText) create.findViewById(R.id.et_detail)).setText("中山路 8 号");
        // Saving before a province is picked is refused with a toast asking for one.
        create.findViewById(R.id.tv_save).performClick();
        assertEquals("请选择省份", AppDriver.toastText());
        // tv_province opens a dialog of three linked wheels. Setting them to indices 3, 0 and 2
        // fills the field with the joined province, city and district text.
        create.findViewById(R.id.tv_province).performClick();
        Dialog wheels = ShadowDialog.getLatestDialog();
        ((WheelView) wheels.findViewById(R.id.id_province)).setCurrentItem(3);
        ((WheelView) wheels.findViewById(R.id.id_city)).setCurrentItem(0);
        ((WheelView) wheels.findViewById(R.id.id_area)).setCurrentItem(2);
        assertEquals("浙江省杭州市西湖区", ((TextView) create.findViewById(R.id.tv_province)).getText().toString());
        // tv_set_default marks the new address as the default, which the /client/address/default
        // call below reads back.
        create.findViewById(R.id.tv_set_default).performClick();
        create.findViewById(R.id.tv_save).performClick();
        AppDriver.settle(1000);
        assertTrue("saved and closed", create.isFinishing());
        JSONObject def = AppDriver.callAsUser("/client/address/default", "force", "0").getJSONObject("data");
        assertEquals(name, def.getString("name"));
        // The backend stores the region parts without the 省 and 市 suffixes the field shows:
        // 浙江省杭州市西湖区 on screen becomes 浙江 + 杭州 + 西湖区 here.
        assertEquals("浙江杭州西湖区中山路 8 号", def.getString("province") + def.getString("city")
                + def.getString("area") + def.getString("detail"));

        // Pausing and resuming the list makes it reload and show the address just saved.
        list.pause().resume();
        AppDriver.settle(1000);
        ListView rows = ((PullToRefreshListView) list.get().findViewById(R.id.lv_address)).getRefreshableView();
        int at = rowOf(rows, name);
        assertTrue(name + " listed", at >= 0);
        // The long-click listener is called directly with a null view, passing the adapter's id
        // for the row as a real long press would.
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, at, rows.getAdapter().getItemId(at));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm instanceof DelAddressDialog);
        // Confirming the delete must remove the row from the list and the address from the
        // backend; both checks search for the unique name.
        confirm.findViewById(R.id.btn_del_address).performClick();
        AppDriver.settle(1000);
        assertEquals(-1, rowOf(rows, name));
        assertEquals(-1, AppDriver.callAsUser("/client/address/list").toString().indexOf(name));
    }

    @Test
    public void groupBuyFromTheGroupAreaOpensAGroupOnceItIsPaidAndAFriendOnItsLinkJoinsIt() throws Exception {
        haveAddress();
        // The group-area URL carries user_type=1 and this buyer's user id, and the page must load
        // it unchanged.
        String areaUrl = "http://mall.storefront.example/list?user_type=1&c_userid=" + UserPrefs.getUserId();
        Intent area = new Intent(RuntimeEnvironment.application, GroupWebActivity.class);
        area.putExtra("url", areaUrl); // as the shop panel's 团购 entry opens it
        GroupWebActivity groups = AppDriver.open(area);
        WebView page = (WebView) groups.findViewById(R.id.webView);
        assertEquals(areaUrl, shadowOf(page).getLastLoadedUrl());
        // buyInGroup returns the new order's id, read from the pay URL.
        String oid = buyInGroup(groups, page);
        JSONObject order = AppDriver.callAsUser("/client/buyer/order/info", "oid", oid).getJSONObject("data");
        // is_groupon 1 and a total of 99.00 show that the order was placed at the group price, not
        // at the 128.00 list price.
        assertEquals(1, order.getInt("is_groupon"));
        assertEquals("99.00", order.getString("total_price"));

        AppDriver.get("/pay/alipay/notify?order_id=" + oid); // Alipay's notice
        // Once the payment notice is in, the newest order card must be a TuanCreateCard; its click
        // starts the group page from the card's own activity context.
        View card = AppDriver.newestOrderCard();
        assertTrue(card instanceof TuanCreateCard);
        card.performClick();
        TuanWebActivity group = AppDriver.open(AppDriver.waitForStart((Activity) card.getContext(), 2000));
        // The title shows that the group was opened.
        assertEquals("开团成功", ((TextView) group.findViewById(android.R.id.title)).getText().toString());
        String groupUrl = shadowOf((WebView) group.findViewById(R.id.webView)).getLastLoadedUrl();
        assertTrue(groupUrl, groupUrl.contains("gid="));
        // morepintuan must send the user to MainActivityV3 on tab 0; -1 is the value read when the
        // directTabIndex extra is missing.
        group.findViewById(R.id.morepintuan).performClick();
        Intent home = AppDriver.waitForStart(group, 1000);
        assertEquals(MainActivityV3.class.getName(), home.getComponent().getClassName());
        assertEquals(0, home.getIntExtra("directTabIndex", -1));

        // a friend opens the group's shared link and buys there: the order joins this group
        AppDriver.login("13800000001");
        // The friend is logged in before haveAddress, so the address is created for the friend's
        // account.
        haveAddress();
        Intent link = new Intent(RuntimeEnvironment.application, GroupWebActivity.class);
        // The friend opens the creator's group URL with user_type=1 swapped for 0, and the order
        // placed there joins the group.
        link.putExtra("url", groupUrl.replace("user_type=1", "user_type=0"));
        GroupWebActivity shared = AppDriver.open(link);
        String friendOid = buyInGroup(shared, (WebView) shared.findViewById(R.id.webView));
        AppDriver.get("/pay/alipay/notify?order_id=" + friendOid);
        card = AppDriver.newestOrderCard();
        assertTrue(card instanceof TuanCreateCard);
        card.performClick();
        TuanWebActivity joined = AppDriver.open(AppDriver.waitForStart((Activity) card.getContext(), 2000));
        // The friend's card title shows that they joined, and the page loads the exact group URL
        // the creator received.
        assertEquals("参团成功", ((TextView) joined.findViewById(android.R.id.title)).getText().toString());
        assertEquals(groupUrl, shadowOf((WebView) joined.findViewById(R.id.webView)).getLastLoadedUrl());
        // The newest order message carries groupon_need_amount as a string.
        JSONObject news = AppDriver.callAsUser("/client/push/ordermsg/first").getJSONObject("data").getJSONObject("list");
        assertEquals("1", news.getString("groupon_need_amount")); // 3 to a group: one more friend is needed
    }

    @Test
    public void orderIsRefusedBeyondTheStockAndWaitsForAnAddressPickedFromTheList() throws Exception {
        // 139 followed by nanoTime mod 10^8, padded to eight digits, gives a fresh number; for
        // example 42 becomes 13900000042. Each run therefore registers a new user who has no
        // address yet.
        String phone = "139" + String.format("%08d", System.nanoTime() % 100000000L);
        AppDriver.call("/client/sso/sendcodenew", "mobilenum", phone);
        // The registration passcode is the code the backend recorded for this number after
        // sendcodenew.
        AppDriver.call("/client/user/register", "mobilenum", phone, "passcode",
                AppDriver.backend().smsCode(phone), "password", "654321", "invite_code", "");
        // The session from the API registration is cleared, so the login below starts from
        // nothing.
        UserPrefs.clearUserSession();
        AppDriver.login(phone, "654321");
        AppDriver.drainStarts(); // leave the login screen's way home aside
        Intent tile = new Intent(RuntimeEnvironment.application, ItemWebActivity.class);
        tile.putExtra("url", "http://item.shop.example/506&ishidebar=1");
        tile.putExtra("PID", 506);
        tile.putExtra("mid", 203);
        ItemWebActivity item = AppDriver.open(tile);
        AppDriver.settle(1000);
        item.showExtra();
        AppDriver.settle(1000);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.buy_content)).setText("500");
        ShadowDialog.getLatestDialog().findViewById(R.id.buy_confirm).performClick();
        AppDriver.settle(1000);
        // A count of 500 is more than product 506's stock; it is refused with a toast, and no
        // screen is started.
        assertEquals("数量超过库存", AppDriver.toastText());
        assertEquals(null, shadowOf(item).getNextStartedActivity());

        // The buy box is opened again and confirmed with its default count.
        item.showExtra();
        AppDriver.settle(1000);
        ShadowDialog.getLatestDialog().findViewById(R.id.buy_confirm).performClick();
        ConfirmOrderActivity confirm = AppDriver.open(AppDriver.waitForStart(item, 5000));
        AppDriver.settle(1000);
        confirm.findViewById(R.id.tv_order_confirm).performClick();
        // This new user has no address, so confirming is refused with a toast asking for one.
        assertEquals("请添加收货地址", AppDriver.toastText());
        // The address is created through the API, so the confirm screen only shows it after it is
        // picked from the list.
        AppDriver.callAsUser("/client/address/create", "name", "赵六", "mobile", "13900000033", "province", "北京", "city", "北京",
                "area", "海淀区", "detail", "中关村大街 5 号");
        confirm.findViewById(R.id.rv_emptypanel).performClick();
        // rv_emptypanel starts the address list for a result, and the recorded request is used
        // both to open the list and to route its result back.
        Intent pick = shadowOf(confirm).getNextStartedActivityForResult().intent;
        AddressListActivity list = AppDriver.open(pick);
        AppDriver.settle(1000);
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.lv_address)).getRefreshableView();
        int at = rowOf(rows, "赵六");
        // Tapping a row picks that address and finishes the list with a result.
        rows.performItemClick(null, at, rows.getAdapter().getItemId(at));
        assertTrue(list.isFinishing());
        // The list's result code and intent are passed to the confirm screen with receiveResult,
        // matched to the original request.
        shadowOf(confirm).receiveResult(pick, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertTrue(AppDriver.texts(confirm.getWindow().getDecorView()).contains("赵六"));
        confirm.findViewById(R.id.tv_order_confirm).performClick();
        AppDriver.settle(1000);
        String payUrl = shadowOf((WebView) confirm.findViewById(R.id.web_container)).getLastLoadedUrl();
        // String.valueOf keeps the failure message printable when the URL is null.
        assertTrue(String.valueOf(payUrl), payUrl != null && payUrl.contains("/pay/alipay?order_id="));
    }

    /**
     * Builds each row view fresh from the adapter and returns the first index whose texts contain
     * the name, or -1 if none do. Building the views also reaches rows that are not on screen.
     */
    private static int rowOf(ListView rows, String name) {
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            if (row != null && AppDriver.texts(row).contains(name)) {
                return i;
            }
        }
        return -1;
    }

    /** On a group page: the product's link, its group price, the buy box, the order submitted; returns its id. */
    private static String buyInGroup(Activity groupPage, WebView page) throws Exception {
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "weimai://openGroup?url="
                + URLEncoder.encode("http://item.shop.example/502?user_type=0&ishidebar=1", "UTF-8") + "&pid=502");
        GroupItemWebActivity item = AppDriver.open(AppDriver.waitForStart(groupPage, 2000));
        AppDriver.settle(1500);
        List<String> bar = AppDriver.texts(item.findViewById(R.id.web_toolbar_group_comm));
        // The group toolbar must show both prices: 128.00 for a single buy and 99.00 for the
        // group.
        assertTrue(bar.toString(), bar.contains("￥128.00") && bar.contains("￥99.00"));
        // ly_tuan_price opens the buy box at the group price, and the confirm screen must then
        // show 99.00 as the amount to pay.
        item.findViewById(R.id.ly_tuan_price).performClick();
        AppDriver.settle(1500);
        ShadowDialog.getLatestDialog().findViewById(R.id.buy_confirm).performClick();
        ConfirmOrderActivity confirm = AppDriver.open(AppDriver.waitForStart(item, 5000));
        AppDriver.settle(1500);
        assertEquals("￥99.00", ((TextView) confirm.findViewById(R.id.tv_paid_price)).getText().toString());
        confirm.findViewById(R.id.tv_order_confirm).performClick();
        AppDriver.settle(1500);
        String payUrl = shadowOf((WebView) confirm.findViewById(R.id.web_container)).getLastLoadedUrl();
        // As with the other pay URLs, the order id is the text after the first '='.
        return payUrl.substring(payUrl.indexOf('=') + 1);
    }

    // ---- helpers: plain calls to the backend ----

    private static void haveAddress() throws Exception {
        // is_default 1 makes this the default address, which the confirm screen shows without a
        // visit to the address list.
        AppDriver.callAsUser("/client/address/create", "name", "张三", "mobile", "13900000003", "province", "浙江", "city", "杭州",
                "area", "西湖区", "detail", "文三路 1 号", "is_default", "1");
    }
}
