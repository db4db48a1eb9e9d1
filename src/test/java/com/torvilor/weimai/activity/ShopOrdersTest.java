/*
 * Covers the shop owner's side: orders, customers, income, withdrawal and statistics. Each test
 * first makes its data over HTTP at the test backend: fresh buyers are registered, order through a
 * shop, pay, and may get shipped and confirm receipt. Then the seller logs in and the screens are
 * driven and read. The instance fields shop and product choose the shop id and the product (with
 * style) those buyer helpers order. Tests reassign them midway, so which orders are made before
 * and after a change matters. Tests that shift the backend clock with setDaysAheadForTests set it
 * back to zero in finally.
 */
package com.torvilor.weimai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.torvilor.weimai.AppDriver;
import com.torvilor.weimai.R;
import com.torvilor.weimai.util.AppUtils;
import com.torvilor.weimai.util.UserPrefs;
import com.torvilor.weimai.widget.PolygonLineView;
import com.torvilor.weimai.widget.ShopStatisticView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Seller orders (list, ship, remark), customers, income and withdrawal, shop statistics: the shop
 * owner 13800000001 works on orders that fresh buyers place through the shop (wm_uid 1001) at the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopOrdersTest {

    /**
     * The seed seller's phone. Its shop is the default value of shop, 1001.
     */
    private static final String SELLER = "13800000001";

    @Before
    public void setUp() throws Exception {
        AppDriver.backend();
        UserPrefs.clearUserSession();
        // Every test starts with the identity check not passed, so each withdrawal or binding step
        // goes through IdCheckActivity. aWrongPasswordStopsAtTheIdentityCheck relies on the flag
        // staying false.
        UserPrefs.setIncomeIdCheck(false);
    }

    @Test
    public void shipAndRemarkAnOrderOfMyOwnProductAndOpenAnAgentOrderFromTheTabs() throws Exception {
        JSONObject agent = paidOrderThroughMyShop("张三", freshPhone()); // product 501 is stocked: the merchant ships it
        // This order is cancelled next: the change call with a cancel_reason closes it. It must
        // then be missing from the default tab and listed under the closed tab.
        JSONObject closed = orderThroughMyShop("李四", freshPhone());
        AppDriver.call("/client/buyer/order/change", "id", closed.getString("buyer_id"), "token",
                closed.getString("buyer_token"), "oid", closed.getString("order_id"), "cancel_reason", "1");
        // The seller logs in before creating the product, so callAsUser makes it the seller's own.
        // Only orders made after product is reassigned use it. The two orders above stay on the
        // stocked product 501.
        AppDriver.login(SELLER);
        product = new String[] {AppDriver.callAsUser("/client/product/create", "itemname", "手工皂", "price", "25",
                "stock", "10").getJSONObject("data").getString("id"), "0"};
        JSONObject order = paidOrderThroughMyShop("王五", freshPhone()); // my own product: I ship it

        Activity list = Robolectric.buildActivity(OrderActivity.class).setup().get();
        AppDriver.settle(1500);
        // The default tab must not list the cancelled order.
        assertFalse(AppDriver.texts(list.getWindow().getDecorView()).contains("订单号：" + closed.getString("orderid")));
        clickRow(list, "订单号：" + order.getString("orderid"));
        Intent toWeb = shadowOf(list).getNextStartedActivity();
        // The paid order of the seller's own product opens OrderWebActivity with orderStatus 2,
        // the status a paid, unshipped order has here.
        assertEquals(2, toWeb.getIntExtra("orderStatus", -1));
        OrderWebActivity web = AppDriver.open(toWeb);
        WebView webView = AppDriver.find(web.getWindow().getDecorView(), WebView.class);
        assertTrue(shadowOf(webView).getLastLoadedUrl().contains("orderid=" + order.getString("order_id")));
        // the order page's "备注" calls customer.remark()
        web.remark();
        // The order remark screen saves with its title_right_button and then finishes.
        RemarkActivity remark = AppDriver.open(shadowOf(web).getNextStartedActivity());
        ((EditText) remark.findViewById(R.id.remark_text)).setText("周末前发顺丰");
        remark.findViewById(R.id.title_right_button).performClick();
        AppDriver.settle(1000);
        assertTrue(remark.isFinishing());
        // On the order page, the same title button reads as the ship action for an order of the
        // seller's own product.
        TextView shipButton = (TextView) web.findViewById(R.id.title_right_button);
        assertEquals("发货", shipButton.getText().toString());
        shipButton.performClick();
        ShipActivity ship = AppDriver.open(shadowOf(web).getNextStartedActivity());
        AppDriver.settle(1000);
        // The ship screen must show the order number buyers see (orderid), not the internal
        // order_id the page was opened with.
        assertEquals("not the internal id", "订单号：" + order.getString("orderid"), shown(ship, R.id.order_number));
        // inputs returns the EditTexts in the order collect visits them. Index 0 is the courier
        // company and index 1 the tracking number.
        List<EditText> inputs = inputs(ship.getWindow().getDecorView());
        inputs.get(0).setText("顺丰速运");
        inputs.get(1).setText("SF1234567890");
        AppDriver.clickText(ship, "确认发货");
        AppDriver.settle(1000);
        assertTrue(ship.isFinishing());

        // After shipping, the order has moved to the shipped tab. The backend also holds the
        // remark typed earlier.
        list.findViewById(R.id.order_shipped).performClick();
        AppDriver.settle(1500);
        assertTrue(AppDriver.texts(list.getWindow().getDecorView()).contains("订单号：" + order.getString("orderid")));
        assertEquals("周末前发顺丰", sellerOrder(order.getString("orderid")).getString("remark"));
        list.findViewById(R.id.order_paid_text).performClick();
        AppDriver.settle(1500);
        // The order of the stocked product is the merchant's to ship, so its row opens
        // ItemAgentWebActivity instead of the order page.
        clickRow(list, "订单号：" + agent.getString("orderid"));
        ItemAgentWebActivity agentPage = AppDriver.open(shadowOf(list).getNextStartedActivity());
        String url = shadowOf(AppDriver.find(agentPage.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl();
        // The agent page loads over http, carrying the internal order_id as its id parameter.
        assertTrue(url, url.startsWith("http://mall.shop.example/wap/users/orderview/")
                && url.contains("&id=" + agent.getString("order_id") + "&"));
        // goBack with the supplier id 1001 switches the page to an https URL carrying mid and the
        // user id.
        agentPage.goBack("1001"); // the page's way back to the supplier: the session goes over https only
        url = shadowOf(AppDriver.find(agentPage.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://mall.shop.example/wholesale/merchant#?mid=1001&uid="));
        list.findViewById(R.id.order_closed).performClick();
        AppDriver.settle(1500);
        List<String> texts = AppDriver.texts(list.getWindow().getDecorView());
        // The closed tab lists the cancelled order and not the still-open agent order.
        assertTrue(texts.toString(), texts.contains("订单号：" + closed.getString("orderid")));
        assertFalse(texts.contains("订单号：" + agent.getString("orderid")));
    }

    @Test
    public void shippingWithoutExpressNumberIsRefusedOnTheScreen() throws Exception {
        JSONObject order = paidOrderThroughMyShop("李四", freshPhone());
        AppDriver.login(SELLER);
        // The ship screen is opened directly with the internal order_id as a long extra.
        Intent intent = new Intent().putExtra("orderId", order.getLong("order_id"));
        ShipActivity ship = Robolectric.buildActivity(ShipActivity.class, intent).setup().get();
        // Only the company is filled. The screen refuses without a number, and the order stays at
        // status 2 (paid) at the backend.
        inputs(ship.getWindow().getDecorView()).get(0).setText("顺丰速运");
        AppDriver.clickText(ship, "确认发货");
        AppDriver.settle(500);
        assertEquals("请填写快递公司和运单号", AppDriver.toastText());
        assertFalse(ship.isFinishing());
        assertEquals(2, sellerOrder(order.getString("orderid")).getInt("orderstatus"));
    }

    @Test
    public void anOrderNotYetPaidCannotBeShipped() throws Exception {
        JSONObject order = orderThroughMyShop("王五", freshPhone());
        AppDriver.login(SELLER);
        Intent intent = new Intent().putExtra("orderId", order.getLong("order_id"));
        // The order was created but never paid, so the backend refuses to ship it even though both
        // fields are filled.
        ShipActivity ship = Robolectric.buildActivity(ShipActivity.class, intent).setup().get();
        List<EditText> inputs = inputs(ship.getWindow().getDecorView());
        inputs.get(0).setText("顺丰速运");
        inputs.get(1).setText("SF1");
        AppDriver.clickText(ship, "确认发货");
        AppDriver.settle(1000);
        assertEquals("该订单不能发货", AppDriver.toastText());
        assertFalse(ship.isFinishing());
    }

    @Test
    public void anExpiredSessionOnTheOrderListLogsOut() throws Exception {
        AppDriver.login(SELLER);
        // Keeping the user id but replacing the token makes the list request fail its session
        // check. The app then logs out and opens LoginActivityV2.
        UserPrefs.setUserCredentials(UserPrefs.getUserId(), "expired-token");
        Activity list = Robolectric.buildActivity(OrderActivity.class).setup().get();
        Intent next = AppDriver.waitForStart(list, 5000);
        assertNotNull(next);
        assertEquals(LoginActivityV2.class.getName(), next.getComponent().getClassName());
        assertFalse(UserPrefs.isLoggedIn());
    }

    @Test
    public void customerListAndRemark() throws Exception {
        String phone = freshPhone();
        // The customer list shows this buyer by the phone given to the address.
        paidOrderThroughMyShop("赵六", phone);
        AppDriver.login(SELLER);

        Activity list = Robolectric.buildActivity(CustomerActivity.class).setup().get();
        AppDriver.settle(1500);
        clickRow(list, phone);
        Intent toWeb = shadowOf(list).getNextStartedActivity();
        // The customer page URL identifies the customer by the mobilenum parameter.
        assertTrue(toWeb.getStringExtra(SimpleWebViewActivity.KEY_URL_IN_BUNDLE).contains("mobilenum=" + phone));
        SimpleWebViewActivity web = AppDriver.open(toWeb);

        // the customer page's "备注" calls customer.remark(phone)
        web.remark(phone);
        // The customer remark screen saves with R.id.save, where the order remark uses the title
        // button.
        RemarkActivity remark = AppDriver.open(shadowOf(web).getNextStartedActivity());
        assertEquals("客户备注", ((TextView) remark.findViewById(android.R.id.title)).getText().toString());
        ((EditText) remark.findViewById(R.id.remark_text)).setText("老客户小赵");
        remark.findViewById(R.id.save).performClick();
        AppDriver.settle(1000);
        assertTrue(remark.isFinishing());

        Activity again = Robolectric.buildActivity(CustomerActivity.class).setup().get();
        AppDriver.settle(1500);
        List<String> texts = AppDriver.texts(again.getWindow().getDecorView());
        // In the reopened list, the remark is the text right before the phone in the same row. The
        // test requires row > 0, so index row - 1 exists.
        int row = texts.indexOf(phone);
        assertTrue(texts.toString(), row > 0);
        assertEquals("老客户小赵", texts.get(row - 1));
    }

    @Test
    public void withdrawTheSettledIncomeToTheBoundBankCard() throws Exception {
        // A fresh seller starts with no income of its own. An empty invite code means no inviter.
        String[] seller = registerUser("");
        shop = seller[0];
        // The bank account is bound over HTTP as one comma-joined string of bank, region and
        // branch, followed by the card number.
        AppDriver.call("/s/shop/bank.json", "id", seller[0], "token", seller[1], "bank", "中国银行,浙江杭州,文三路支行",
                "cardnum", "6222020200112233445");
        // One stocked-product order through this shop, paid, shipped and received, earns the
        // seller a 10.00 commission.
        completedOrderThroughMyShop("钱七", freshPhone());
        AppDriver.login(seller[2]);
        // Moving the backend eight days ahead ends the seven-day return window, so the 10.00
        // becomes withdrawable balance.
        AppDriver.backend().setDaysAheadForTests(8); // the seven days to return the goods are over
        try {
            IncomeActivity income = Robolectric.buildActivity(IncomeActivity.class).setup().get();
            AppDriver.settle(1500);
            assertEquals("10.00", shown(income, R.id.income_balance));
            income.findViewById(R.id.income_withdrawal).performClick();
            UserIncomeActivity withdraw = AppDriver.open(shadowOf(income).getNextStartedActivity());
            AppDriver.settle(1000);
            withdraw.findViewById(R.id.income_withdrawal).performClick();
            // Withdrawing first asks for the account password. The 123456 set in registerUser
            // passes, and WithdrawalActivity starts.
            IdCheckActivity check = AppDriver.open(shadowOf(withdraw).getNextStartedActivity());
            ((EditText) check.findViewById(R.id.password)).setText("123456");
            check.findViewById(R.id.save).performClick();
            WithdrawalActivity apply = AppDriver.open(AppDriver.waitForStart(check, 5000));
            assertEquals("最多可提取10.00元", shown(apply, R.id.income_withdrawal));
            // Selecting the bound bank card as the target, then saving, submits the whole 10.00.
            apply.findViewById(R.id.bank_card_info).performClick();
            apply.findViewById(R.id.save).performClick();
            AppDriver.settle(1000);
            assertEquals("提现申请已提交", ShadowToast.getTextOfLatestToast());

            IncomeActivity again = Robolectric.buildActivity(IncomeActivity.class).setup().get();
            AppDriver.settle(1500);
            // After the withdrawal, the 10.00 still counts in the total, the balance is 0.00 and
            // 10.00 shows as withdrawn.
            assertEquals("10.00", shown(again, R.id.income_total));
            assertEquals("0.00", shown(again, R.id.income_balance));
            assertEquals("10.00", shown(again, R.id.tv_draw_all));
            again.findViewById(R.id.income_detail).performClick();
            Activity records = AppDriver.open(shadowOf(again).getNextStartedActivity());
            AppDriver.settle(1500);
            List<String> texts = AppDriver.texts(records.getWindow().getDecorView());
            // The records list pairs the bank with the withdrawal and the product name with the
            // income. The amounts include their leading space as the list shows them.
            assertTrue(texts.toString(), texts.containsAll(Arrays.asList("中国银行", " -10.00", "纯棉圆领短袖T恤", " +10.00")));
        } finally {
            // Resetting in finally means a failure here does not leave the offset set for the
            // tests that follow.
            AppDriver.backend().setDaysAheadForTests(0);
        }
    }

    @Test
    public void incomeIsFrozenUntilSevenDaysAfterReceipt() throws Exception {
        String[] seller = registerUser("");
        shop = seller[0];
        // Worked totals: this paid order (commission 10.00) and the completed one below (10.00)
        // are both on the stocked product. The seller's own product ordered after that pays the
        // whole 25.00 price.
        paidOrderThroughMyShop("周九", freshPhone());
        completedOrderThroughMyShop("吴十", freshPhone());
        AppDriver.login(seller[2]);
        product = new String[] {AppDriver.callAsUser("/client/product/create", "itemname", "手工皂", "price", "25",
                "stock", "10").getJSONObject("data").getString("id"), "0"};
        paidOrderThroughMyShop("冯十一", freshPhone()); // my own product: the whole payment is mine
        IncomeActivity income = Robolectric.buildActivity(IncomeActivity.class).setup().get();
        AppDriver.settle(1500);
        // 10 + 10 + 25 = 45.00 in total, all of it frozen. Nothing has passed the return window,
        // so the balance and withdrawn amounts are 0.00.
        assertEquals("45.00", shown(income, R.id.income_total));
        assertEquals("45.00", shown(income, R.id.income_frozen_v2));
        assertEquals("0.00", shown(income, R.id.income_balance));
        assertEquals("0.00", shown(income, R.id.tv_draw_all));
        // the trend chart: one point today, the own product's whole payment counted; the statistics count the same
        PolygonLineView trend = (PolygonLineView) income.findViewById(R.id.polyline);
        // The trend holds one point, today's date, with the 45.0 earned today.
        assertEquals(Arrays.asList(new SimpleDateFormat("yyyy-MM-dd").format(new Date())), ReflectionHelpers.getField(trend, "labels"));
        assertEquals(Arrays.asList(45.0), ReflectionHelpers.getField(trend, "values"));
        StatisticsActivity stats = Robolectric.buildActivity(StatisticsActivity.class).setup().get();
        AppDriver.settle(1500);
        ShopStatisticView money = AppDriver.find(stats.getWindow().getDecorView(), ShopStatisticView.class);
        // The money chart's index 6, the last of its seven days and so today, also counts 45.
        assertEquals(45f, AppDriver.find(money, LineChart.class).getData().getDataSets().get(0).getEntryForIndex(6).getVal(), 0.001);
        income.findViewById(R.id.income_frozen_v2).performClick();
        Activity details = AppDriver.open(shadowOf(income).getNextStartedActivity());
        AppDriver.settle(1000);
        // Of the frozen 45.00, 35.00 waits for receipt (10.00 commission + 25.00 own product) and
        // 10.00 is the received order still in its return window.
        assertTrue(AppDriver.texts(details.getWindow().getDecorView()).containsAll(
                Arrays.asList("冻结总额：45.00 元", "待确认收货：35.00 元", "七天退换期内：10.00 元")));
    }

    @Test
    public void aPartnerEarnsATenthOfItsInviteesSettledSales() throws Exception {
        String[] inviter = registerUser("");
        // The seller registers with the inviter's phone as invite code, which makes the inviter
        // its partner.
        String[] seller = registerUser(inviter[2]);
        shop = seller[0];
        completedOrderThroughMyShop("郑一", freshPhone());
        AppDriver.login(inviter[2]);
        AppDriver.backend().setDaysAheadForTests(8);
        try {
            IncomeActivity income = Robolectric.buildActivity(IncomeActivity.class).setup().get();
            AppDriver.settle(1500);
            // The seller's settled 10.00 commission earns the inviter 1.00, a tenth. Eight days
            // ahead, that is the inviter's whole total and balance.
            assertEquals("商宝收入 1.00", shown(income, R.id.income_parner));
            assertEquals("1.00", shown(income, R.id.income_total));
            assertEquals("1.00", shown(income, R.id.income_balance));
            income.findViewById(R.id.income_detail).performClick();
            Activity records = AppDriver.open(shadowOf(income).getNextStartedActivity());
            AppDriver.settle(1500);
            List<String> texts = AppDriver.texts(records.getWindow().getDecorView());
            // The record names the seller by its masked phone.
            assertTrue(texts.toString(), texts.containsAll(Arrays.asList(AppUtils.maskPhone(seller[2]) + "售卖奖金", " +1.00")));
        } finally {
            AppDriver.backend().setDaysAheadForTests(0);
        }
    }

    @Test
    public void aRefusedWithdrawalSaysWhy() throws Exception {
        AppDriver.login(registerUser("")[2]);
        // The alipay extra makes the Alipay target selectable here. A balance of 0 makes the
        // submission fail with the no-amount message.
        Intent intent = new Intent().putExtra("alipay", "nobody@example.com").putExtra("balance", 0d);
        WithdrawalActivity apply = Robolectric.buildActivity(WithdrawalActivity.class, intent).setup().get();
        apply.findViewById(R.id.alipay_info).performClick();
        apply.findViewById(R.id.save).performClick();
        AppDriver.settle(1000);
        assertEquals("暂无可提取金额", ShadowToast.getTextOfLatestToast());
        assertFalse(apply.isFinishing());
    }

    @Test
    public void bindAlipayBeforeWithdrawing() throws Exception {
        AppDriver.login(registerUser("")[2]);
        // The controller is kept so the page can be paused and resumed after binding, which makes
        // it show the new account.
        ActivityController<UserIncomeActivity> page = Robolectric.buildActivity(UserIncomeActivity.class,
                new Intent().putExtra("balance", 0d)).setup();
        UserIncomeActivity withdraw = page.get();
        AppDriver.settle(1000);
        withdraw.findViewById(R.id.alipay_info).performClick();
        IdCheckActivity check = AppDriver.open(shadowOf(withdraw).getNextStartedActivity());
        ((EditText) check.findViewById(R.id.password)).setText("123456");
        check.findViewById(R.id.save).performClick();
        BindAlipayActivity bind = AppDriver.open(AppDriver.waitForStart(check, 5000));
        ((EditText) bind.findViewById(R.id.alipay_info)).setText("seller@example.com");
        bind.findViewById(R.id.save).performClick();
        AppDriver.settle(500);
        assertTrue(bind.isFinishing());
        page.pause().resume();
        AppDriver.settle(1000);
        assertEquals(AppUtils.maskAccount("seller@example.com"), shown(withdraw, R.id.alipay_info));
    }

    @Test
    public void bindABankCardBeforeWithdrawing() throws Exception {
        String[] user = registerUser("");
        AppDriver.login(user[2]);
        ActivityController<UserIncomeActivity> page = Robolectric.buildActivity(UserIncomeActivity.class,
                new Intent().putExtra("balance", 0d)).setup();
        UserIncomeActivity withdraw = page.get();
        AppDriver.settle(1000);
        withdraw.findViewById(R.id.bank_card_info).performClick();
        IdCheckActivity check = AppDriver.open(shadowOf(withdraw).getNextStartedActivity());
        ((EditText) check.findViewById(R.id.password)).setText("123456");
        check.findViewById(R.id.save).performClick();
        BindBankCardActivity bind = AppDriver.open(AppDriver.waitForStart(check, 5000));
        bind.findViewById(R.id.bank_name).performClick();
        // The wheel picker's right button confirms the bank it shows by default, so the test reads
        // the chosen name back rather than assuming one.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_wheel_picker_right_button).performClick();
        String bank = ((TextView) bind.findViewById(R.id.bank_name)).getText().toString();
        assertTrue(bank, bank.endsWith("银行"));
        ((EditText) bind.findViewById(R.id.bank_region)).setText("浙江杭州");
        ((EditText) bind.findViewById(R.id.bank_subbranch)).setText("文三路支行");
        ((EditText) bind.findViewById(R.id.bank_card)).setText("6222020200112233445");
        ((EditText) bind.findViewById(R.id.bank_card_confirm)).setText("6222020200112233445");
        bind.findViewById(R.id.save).performClick();
        AppDriver.settle(1000);
        assertTrue(bind.isFinishing());

        page.pause().resume();
        AppDriver.settle(1000);
        // The card shows its first 4 digits and its last 7, with the middle masked. For example,
        // 6222020200112233445 shows as 6222 **** **** 2233445.
        assertEquals(bank + "\n6222 **** **** 2233445",
                ((TextView) withdraw.findViewById(R.id.bank_card_info)).getText().toString());
    }

    @Test
    public void mismatchedBankCardNumbersAreRefused() throws Exception {
        AppDriver.login(SELLER);
        Intent intent = new Intent().putExtra("bank", "中国银行,浙江杭州,文三路支行");
        BindBankCardActivity bind = Robolectric.buildActivity(BindBankCardActivity.class, intent).setup().get();
        ((EditText) bind.findViewById(R.id.bank_card)).setText("6222020200112233445");
        ((EditText) bind.findViewById(R.id.bank_card_confirm)).setText("6222020200112233446");
        // The numbers differ only in the last digit. The toast is read without settle, so the
        // mismatch is refused by the click itself.
        bind.findViewById(R.id.save).performClick();
        assertEquals("银行卡号输入不一致", ShadowToast.getTextOfLatestToast());
        assertFalse(bind.isFinishing());
    }

    @Test
    public void withdrawingWithNoAccountBoundAsksToBindOne() throws Exception {
        String[] seller = registerUser("");
        AppDriver.login(seller[2]);
        Intent intent = new Intent().putExtra("balance", 0d);
        UserIncomeActivity withdraw = Robolectric.buildActivity(UserIncomeActivity.class, intent).setup().get();
        AppDriver.settle(1000);
        withdraw.findViewById(R.id.income_withdrawal).performClick();
        assertEquals("请先绑定银行卡或支付宝", ShadowToast.getTextOfLatestToast());
        // With neither a bank card nor Alipay bound, nothing is started.
        assertEquals(null, shadowOf(withdraw).getNextStartedActivity());
    }

    @Test
    public void aWrongPasswordStopsAtTheIdentityCheck() throws Exception {
        AppDriver.login(SELLER);
        Intent intent = new Intent().putExtra("target", "bind_alipay");
        IdCheckActivity check = Robolectric.buildActivity(IdCheckActivity.class, intent).setup().get();
        ((EditText) check.findViewById(R.id.password)).setText("654321");
        check.findViewById(R.id.save).performClick();
        AppDriver.settle(1000);
        assertEquals("密码不正确,请重试", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(check).getNextStartedActivity());
        // A failed check must not set the flag that lets later steps skip the identity check.
        assertFalse(UserPrefs.isIncomeIdCheck());
    }

    @Test
    public void statisticsShowTodaysOrdersThroughTheShop() throws Exception {
        paidOrderThroughMyShop("孙八", freshPhone());
        AppDriver.login(SELLER);
        StatisticsActivity stats = Robolectric.buildActivity(StatisticsActivity.class).setup().get();
        AppDriver.settle(1500);
        List<ShopStatisticView> charts = new ArrayList<ShopStatisticView>();
        AppDriver.collect(stats.getWindow().getDecorView(), ShopStatisticView.class, charts);
        // The second view collect finds is the order count chart, which the next line checks by
        // its title text.
        ShopStatisticView orders = charts.get(1);
        assertTrue(AppDriver.texts(orders).contains("店铺订单数"));
        LineChart chart = AppDriver.find(orders, LineChart.class);
        assertEquals(7, chart.getData().getXVals().size());
        String[] week = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
        // DAY_OF_WEEK runs from 1 for Sunday, so subtracting 1 indexes week. For example, a
        // Wednesday (4) expects week[3], 周三, as the seventh and last label.
        assertEquals(week[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1], chart.getData().getXVals().get(6));
        assertTrue(chart.getData().getDataSets().get(0).getEntryForIndex(6).getVal() >= 1);

        AppDriver.clickText(stats, "近30天");
        AppDriver.settle(1500);
        // The 30-day tab redraws the same chart view with one point per day.
        assertEquals(30, AppDriver.find(charts.get(1), LineChart.class).getData().getXVals().size());
    }

    // ---- data the buyers make at the backend stand-in, and small view helpers ----

    /** The shop (its owner's id) the buyers below order through: the seed seller's, or a test's fresh seller. */
    private String shop = "1001";
    /** The product and its style they order: a wholesale one the shop stocks, or a test's own product (one style). */
    private String[] product = {"501", "5011"};

    private static String freshPhone() {
        // This builds 139 plus eight digits of the time in microseconds. For example,
        // 1234567890123 µs mod 100000000 is 67890123, giving 13967890123.
        return "139" + String.format("%08d", (System.nanoTime() / 1000) % 100000000L);
    }

    /** Registers a user over HTTP (SMS code from the stand-in); returns {id, token, phone}. */
    private static String[] registerUser(String inviteCode) throws Exception {
        // The code is sent first, so smsCode returns the one the backend issued for this phone.
        String phone = freshPhone();
        AppDriver.call("/client/sso/sendcodenew", "mobilenum", phone);
        JSONObject u = AppDriver.call("/client/user/register", "mobilenum", phone, "passcode", AppDriver.backend().smsCode(phone),
                "password", "123456", "invite_code", inviteCode);
        return new String[] {u.getString("id"), u.getString("token"), phone};
    }

    /** A fresh buyer orders the product through the shop; returns {order_id, orderid}. */
    private JSONObject orderThroughMyShop(String name, String phone) throws Exception {
        // Each order has its own freshly registered buyer. The buyer's id and token are added to
        // the result so callers can later cancel it or confirm receipt as that buyer.
        String[] b = registerUser("");
        JSONObject addr = AppDriver.call("/client/address/create", "id", b[0], "token", b[1], "name", name, "mobile", phone,
                "province", "浙江", "city", "杭州", "area", "西湖区", "detail", "文三路1号").getJSONObject("data");
        // confirmorder prices the chosen product and style through the shop given as wm_uid, and
        // returns a temporary id. create then turns that id and the address into the order, which
        // holds order_id (internal) and orderid (the shown number).
        String temp = AppDriver.call("/client/buyer/order/confirmorder", "id", b[0], "token", b[1], "product_id", product[0],
                "skuid", product[1], "buy_count", "1", "wm_uid", shop).getJSONObject("data").getString("temp_orderid");
        JSONObject o = AppDriver.call("/client/buyer/order/create", "id", b[0], "token", b[1], "temporderid", temp,
                "addr_id", addr.getString("id")).getJSONObject("data");
        o.put("buyer_id", b[0]).put("buyer_token", b[1]);
        return o;
    }

    private JSONObject paidOrderThroughMyShop(String name, String phone) throws Exception {
        JSONObject o = orderThroughMyShop(name, phone);
        // The payment notification for order_id marks the order paid at the backend.
        AppDriver.get("/pay/alipay/notify?order_id=" + o.getString("order_id"));
        return o;
    }

    /** Paid, shipped by the merchant and received by the buyer: its commission is settled income. */
    private void completedOrderThroughMyShop(String name, String phone) throws Exception {
        JSONObject o = paidOrderThroughMyShop(name, phone);
        // The merchant ships the order. The buyer's change call then confirms receipt, since it
        // carries no cancel_reason, unlike the cancellation in the first test.
        AppDriver.get("/merchant/deliver?order_id=" + o.getString("order_id") + "&express=EMS&number=E1");
        AppDriver.call("/client/buyer/order/change", "id", o.getString("buyer_id"), "token", o.getString("buyer_token"),
                "oid", o.getString("order_id"));
    }

    /** The order as the seller's order list at the stand-in now holds it (under the tab of its status). */
    private static JSONObject sellerOrder(String orderNo) throws Exception {
        // The order is searched for under each status tab from 0 to 3, on page 1 only, as the
        // logged-in user. If no tab lists it, an AssertionError is thrown.
        for (int status = 0; status <= 3; status++) {
            JSONArray tab = AppDriver.call("/client/order/list", "id", UserPrefs.getUserId(), "token",
                    UserPrefs.getUserToken(), "status", String.valueOf(status), "pageno", "1").getJSONObject("data")
                    .getJSONArray("result");
            for (int i = 0; i < tab.length(); i++) {
                if (orderNo.equals(tab.getJSONObject(i).getString("orderId"))) {
                    return tab.getJSONObject(i);
                }
            }
        }
        throw new AssertionError("no order " + orderNo);
    }

    private static String shown(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void clickRow(Activity activity, String text) {
        ListView list = AppDriver.find(activity.getWindow().getDecorView(), ListView.class);
        // Only rows the ListView has laid out are searched. getPositionForView turns the row into
        // its adapter position for the item click, the same values a tap would pass.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (AppDriver.texts(row).contains(text)) {
                int position = list.getPositionForView(row);
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        throw new AssertionError("no row " + text + " in " + AppDriver.texts(list));
    }

    private static List<EditText> inputs(View root) {
        List<EditText> out = new ArrayList<EditText>();
        AppDriver.collect(root, EditText.class, out);
        return out;
    }
}
