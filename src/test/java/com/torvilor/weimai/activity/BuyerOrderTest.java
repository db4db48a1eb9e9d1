package com.torvilor.weimai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.torvilor.weimai.AppDriver;
import com.torvilor.weimai.R;
import com.torvilor.weimai.dto.v4.Order;
import com.torvilor.weimai.util.UserPrefs;
import com.torvilor.weimai.widget.OrderItemView;
import com.torvilor.weimai.widget.msgcard.SentCard;
import com.torvilor.weimai.widget.refresh.PullToRefreshBase;
import com.torvilor.weimai.widget.refresh.PullToRefreshListView;
import com.torvilor.weimai.widget.wheel.WheelView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.net.URLEncoder;

/** Follow my orders as a buyer, refunds, reviews; orders made, paid and sent through the backend. */
@RunWith(RobolectricTestRunner.class)
public class BuyerOrderTest {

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
    public void deliveredOrderIsExtendedReceivedAndDeleted() throws Exception {
        String oid = delivered(506, 5061);
        // the seller's notice: its card shows the express and opens the order
        View card = AppDriver.newestOrderCard();
        assertTrue(card instanceof SentCard);
        assertTrue(AppDriver.texts(card).toString(), AppDriver.texts(card).contains("顺丰速运"));
        card.performClick();
        Intent shown = AppDriver.waitForStart((android.app.Activity) card.getContext(), 2000);
        assertEquals(oid, String.valueOf(((Order) shown.getSerializableExtra("feed_extra")).getId()));
        // the pay page's return link (SchemeHandler "backtoorderlist") opens the list
        MyOrderActivity list = AppDriver.open(new Intent(RuntimeEnvironment.application, MyOrderActivity.class));
        AppDriver.settle(1000);
        list.findViewById(R.id.tv_order_to_receive).performClick();
        AppDriver.settle(1000);
        OrderItemView row = row(list, R.id.list_view, oid);
        assertTrue(AppDriver.texts(row).toString(), AppDriver.texts(row).contains("云南高山蓝莓 4盒装"));

        row.findViewById(R.id.tv_delay_more).performClick();
        confirmDialog();
        assertEquals(1, info(oid).getInt("delay_delivery"));
        row.findViewById(R.id.tv_delay_more).performClick();
        confirmDialog();
        assertEquals("该订单不能延长收货", AppDriver.toastText());

        row.findViewById(R.id.tv_received).performClick();
        confirmDialog();
        assertEquals(4, info(oid).getInt("status"));
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_comment).getVisibility());

        row.findViewById(R.id.tv_delete).performClick();
        confirmDialog();
        assertEquals("订单不存在", AppDriver.callAsUser("/client/buyer/order/info", "oid", oid).getString("msg"));
    }

    @Test
    public void deliveredOrderExtendedOnItsDetailPageStaysShipped() throws Exception {
        String oid = delivered(506, 5061);
        MyOrderActivity list = AppDriver.open(new Intent(RuntimeEnvironment.application, MyOrderActivity.class));
        AppDriver.settle(1000);
        list.findViewById(R.id.tv_order_to_receive).performClick();
        AppDriver.settle(1000);
        row(list, R.id.list_view, oid).performClick();
        OrderDetailActivity detail = AppDriver.open(AppDriver.waitForStart(list, 2000));
        AppDriver.settle(1000);
        detail.findViewById(R.id.tv_delay_more).performClick();
        confirmDialog();
        assertEquals("订单延长成功!", AppDriver.toastText());
        assertEquals(1, info(oid).getInt("delay_delivery"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_received).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.tv_delete).getVisibility());
        detail.findViewById(R.id.tv_delay_more).performClick();
        confirmDialog();
        assertEquals("该订单不能延长收货", AppDriver.toastText());
    }

    @Test
    public void toPayOrderIsCancelledWithAReasonFromTheWheel() throws Exception {
        String oid = order(505, 5051);
        MyOrderActivity list = AppDriver.open(new Intent(RuntimeEnvironment.application, MyOrderActivity.class));
        AppDriver.settle(1000);
        list.findViewById(R.id.tv_order_to_pay).performClick();
        AppDriver.settle(1000);
        OrderItemView row = row(list, R.id.list_view, oid);
        row.findViewById(R.id.tv_to_cancel).performClick();
        Dialog reasons = ShadowDialog.getLatestDialog();
        WheelView wheel = (WheelView) reasons.findViewById(R.id.wheel_name);
        wheel.setCurrentItem(99); // the last of the backend's 4 reasons, listed once however often the list loads
        assertEquals(3, wheel.getCurrentItem());
        reasons.findViewById(R.id.dialog_wheel_picker_right_button).performClick();
        AppDriver.settle(1000);
        JSONObject o = info(oid);
        assertEquals(0, o.getInt("status"));
        assertTrue(o.getString("cancel_reason_text").length() > 0);
    }

    @Test
    public void orderRowOpensTheDetailWhereItIsCancelledAndSearchFindsOrdersByKeyword() throws Exception {
        String oid = order(503, 5031);
        MyOrderActivity list = AppDriver.open(new Intent(RuntimeEnvironment.application, MyOrderActivity.class));
        AppDriver.settle(1000);
        row(list, R.id.list_view, oid).performClick();
        OrderDetailActivity detail = AppDriver.open(AppDriver.waitForStart(list, 2000));
        AppDriver.settle(1000);
        String shown = AppDriver.texts(detail.getWindow().getDecorView()).toString();
        assertTrue(shown, shown.contains("亚麻休闲衬衫"));
        assertTrue(shown, shown.contains("待付款") && shown.contains("收货人：王五")
                && shown.contains("收货地址：浙江杭州滨江区江南大道 3 号"));
        detail.findViewById(R.id.tv_to_cancel).performClick();
        pickOnWheel(0);
        AppDriver.settle(1000);
        assertEquals(0, info(oid).getInt("status"));
        assertTrue(detail.isFinishing());

        list.findViewById(R.id.title_right_button).performClick();
        SearchActivity search = AppDriver.open(AppDriver.waitForStart(list, 2000));
        EditText box = (EditText) search.findViewById(R.id.search_content);
        box.setText("衬衫");
        box.onEditorAction(EditorInfo.IME_ACTION_SEND);
        SearchOrderResultActivity result = AppDriver.open(AppDriver.waitForStart(search, 2000));
        AppDriver.settle(1000);
        assertTrue(row(result, R.id.lst_feed, oid) != null);
        ListView rows = ((PullToRefreshListView) result.findViewById(R.id.lst_feed)).getRefreshableView();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View r = rows.getAdapter().getView(i, null, rows);
            if (r instanceof OrderItemView) {
                assertTrue(AppDriver.texts(r).toString().contains("衬衫"));
            }
        }
    }

    @Test
    public void afterSaleReturnIsAppliedForAgreedByTheMerchantAndTheGoodsSentBack() throws Exception {
        String oid = delivered(504, 5041);
        api("/client/buyer/order/change", "oid", oid); // received: the return comes after the sale
        OrderDetailActivity detail = AppDriver.open(intentFromLink("weimai://openOrder?oid=" + oid + "&mid=202"));
        AppDriver.settle(1000);
        detail.findViewById(R.id.tv_back_drawback).performClick();
        DrawbackActivity apply = AppDriver.open(AppDriver.waitForStart(detail, 2000));
        apply.findViewById(R.id.type_rv).performClick();
        pickOnWheel(1);
        apply.findViewById(R.id.reason_rv).performClick();
        pickOnWheel(3);
        ((EditText) apply.findViewById(R.id.money_account)).setText("30");
        ((EditText) apply.findViewById(R.id.annouce_content)).setText("花色不对");
        apply.findViewById(R.id.drawback_commit).performClick();
        AppDriver.settle(1000);
        Intent refundPage = AppDriver.waitForStart(apply, 2000);
        OrderDrawbackDetailActivity applied = AppDriver.open(refundPage);
        AppDriver.settle(1000);
        String shown = AppDriver.texts(applied.getWindow().getDecorView()).toString();
        assertTrue(shown, shown.contains("退款申请") && shown.contains("退货退款") && shown.contains("缺货"));
        assertTrue(shown, shown.contains("退款金额：\u00a530.00"));
        assertEquals(5, info(oid).getInt("status"));

        AppDriver.get("/merchant/refund/agree?order_id=" + oid);
        OrderDrawbackDetailActivity refund = AppDriver.open(refundPage);
        AppDriver.settle(1000);
        refund.findViewById(R.id.drawable_num_edit).performClick();
        ExpressActivity express = AppDriver.open(AppDriver.waitForStart(refund, 2000));
        AppDriver.settle(1000);
        express.findViewById(R.id.type_rv).performClick();
        pickOnWheel(0);
        ((EditText) express.findViewById(R.id.money_account)).setText("SF2002");
        express.findViewById(R.id.drawback_commit).performClick();
        AppDriver.settle(1000);
        assertTrue(express.isFinishing());
        JSONObject rf = api("/client/buyer/order/refund/info", "oid", oid).getJSONObject("data").getJSONObject("refund_info");
        assertEquals(4, rf.getInt("refund_status"));
        assertEquals("SF2002", rf.getString("express_num"));
    }

    @Test
    public void receivedOrderIsReviewedThenFollowedUpAndTheReviewsListed() throws Exception {
        String oid = delivered(501, 5012);
        api("/client/buyer/order/change", "oid", oid);
        MyOrderActivity list = AppDriver.open(new Intent(RuntimeEnvironment.application, MyOrderActivity.class));
        AppDriver.settle(1000);
        list.findViewById(R.id.tv_order_to_comment).performClick();
        AppDriver.settle(1000);
        row(list, R.id.list_view, oid).findViewById(R.id.tv_comment).performClick();
        AddCommentActivity review = AppDriver.open(AppDriver.waitForStart(list, 2000));
        review.findViewById(R.id.vw_star_express).findViewById(R.id.img_star_4).performClick();
        ((EditText) review.findViewById(R.id.comment_content)).setText("料子舒服，尺码正好");
        review.findViewById(R.id.comment_commit).performClick();
        AppDriver.settle(1000);
        ThankForCommentActivity thanks = AppDriver.open(AppDriver.waitForStart(review, 2000));
        AppDriver.settle(1000);
        ListView awaiting = ((PullToRefreshListView) thanks.findViewById(R.id.lst_comment)).getRefreshableView();
        int awaited = awaiting.getAdapter().getCount();
        PullToRefreshListView pulled = (PullToRefreshListView) thanks.findViewById(R.id.lst_comment);
        ReflectionHelpers.<PullToRefreshBase.OnRefreshListener2<ListView>>getField(pulled, "onRefreshListener2").onPullUpToRefresh(pulled);
        AppDriver.settle(1000);
        assertEquals("the next page adds no row twice", awaited, awaiting.getAdapter().getCount());
        View followUp = null;
        for (int i = 0; i < awaiting.getAdapter().getCount(); i++) {
            View r = awaiting.getAdapter().getView(i, null, awaiting);
            if (r != null && r.findViewById(R.id.commnet_extra) != null && followUp == null) {
                followUp = r;
            }
        }
        assertTrue("the reviewed order waits for a follow-up", followUp != null);
        followUp.findViewById(R.id.commnet_extra).performClick();
        AddExtraCommentActivity more = AppDriver.open(AppDriver.waitForStart(thanks, 2000));
        AppDriver.settle(1000);
        ((EditText) more.findViewById(R.id.comment_content)).setText("洗了两次没有变形");
        more.findViewById(R.id.comment_commit).performClick();
        AppDriver.settle(1000);
        JSONObject detail = api("/client/buyer/order/detail", "oid", oid).getJSONObject("data");
        assertEquals(2, detail.getInt("comment_status"));
        assertEquals(2, detail.getJSONArray("comment").length());
        assertEquals(4, detail.getJSONArray("comment").getJSONObject(0).getInt("delivery_score"));

        thanks.findViewById(R.id.thank_lookmore).performClick();
        CommentListActivity reviews = AppDriver.open(AppDriver.waitForStart(thanks, 2000));
        AppDriver.settle(1500);
        ListView rows = ((PullToRefreshListView) reviews.findViewById(R.id.lst_msg)).getRefreshableView();
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View r = rows.getAdapter().getView(i, null, rows);
            shown.append(r == null ? "" : AppDriver.texts(r).toString());
        }
        assertTrue(shown.toString(), shown.indexOf("洗了两次没有变形") >= 0 && shown.indexOf("料子舒服，尺码正好") >= 0);
    }

    @Test
    public void refundOfAPaidOrderIsCheckedBeforeItIsSentAndCanBeWithdrawn() throws Exception {
        String oid = order(503, 5031);
        AppDriver.get("/pay/alipay/notify?order_id=" + oid);
        MyOrderActivity list = AppDriver.open(new Intent(RuntimeEnvironment.application, MyOrderActivity.class));
        AppDriver.settle(1000);
        list.findViewById(R.id.tv_order_to_send).performClick();
        AppDriver.settle(1000);
        row(list, R.id.list_view, oid).findViewById(R.id.tv_back_drawback).performClick();
        DrawbackActivity apply = AppDriver.open(AppDriver.waitForStart(list, 2000));
        assertEquals("仅退款", ((android.widget.TextView) apply.findViewById(R.id.type_content)).getText().toString());
        apply.findViewById(R.id.drawback_commit).performClick();
        assertEquals("请选择退款原因", AppDriver.toastText());
        apply.findViewById(R.id.reason_rv).performClick();
        pickOnWheel(1);
        ((EditText) apply.findViewById(R.id.money_account)).setText("200");
        apply.findViewById(R.id.drawback_commit).performClick();
        assertEquals("退款价格超过了最高可退款金额", AppDriver.toastText());
        ((EditText) apply.findViewById(R.id.money_account)).setText("95");
        apply.findViewById(R.id.drawback_commit).performClick();
        AppDriver.settle(1000);
        AppDriver.open(AppDriver.waitForStart(apply, 2000));
        AppDriver.settle(1000);
        // the refund waits in the list, whence its page opens again
        list.findViewById(R.id.tv_order_all).performClick();
        AppDriver.settle(1000);
        OrderItemView row = row(list, R.id.list_view, oid);
        assertTrue(AppDriver.texts(row).toString(), AppDriver.texts(row).contains("  仅退款  退款申请"));
        row.findViewById(R.id.tv_drawback_detail).performClick();
        OrderDrawbackDetailActivity refund = AppDriver.open(AppDriver.waitForStart(list, 2000));
        AppDriver.settle(1000);
        refund.findViewById(R.id.drawable_back).performClick();
        confirmDialog();
        assertEquals("取消退款成功", AppDriver.toastText());
        JSONObject rf = api("/client/buyer/order/refund/info", "oid", oid).getJSONObject("data").getJSONObject("refund_info");
        assertEquals(6, rf.getInt("refund_status"));
        assertEquals(0, info(oid).getInt("refund_status"));
        assertEquals(2, info(oid).getInt("status")); // paid again, to be sent
    }

    @Test
    public void loginOnAnotherPhoneEndsThisSessionAtTheNextOrderCall() throws Exception {
        String before = UserPrefs.getUserToken();
        String other = AppDriver.call("/client/user/login", "mobilenum", "13800000003", "password", "123456")
                .getString("token");
        assertTrue(!other.equals(before));
        MyOrderActivity list = AppDriver.open(new Intent(RuntimeEnvironment.application, MyOrderActivity.class));
        AppDriver.settle(1000);
        assertEquals("登录已失效，请重新登录", AppDriver.toastText());
        assertTrue("session dropped", !UserPrefs.isLoggedIn());
    }

    // ---- helpers ----

    private static void pickOnWheel(int index) throws Exception {
        Dialog picker = ShadowDialog.getLatestDialog();
        ((WheelView) picker.findViewById(R.id.wheel_name)).setCurrentItem(index);
        picker.findViewById(R.id.dialog_wheel_picker_right_button).performClick();
    }

    /** An order paid and sent by the merchant. */
    private static String delivered(int pid, int skuid) throws Exception {
        String oid = order(pid, skuid);
        AppDriver.get("/pay/alipay/notify?order_id=" + oid);
        AppDriver.get("/merchant/deliver?order_id=" + oid + "&express=" + URLEncoder.encode("顺丰速运", "UTF-8") + "&number=SF" + oid);
        return oid;
    }

    /** What SchemeHandler starts for a link. */
    private static Intent intentFromLink(String link) throws Exception {
        MyOrderActivity any = AppDriver.open(new Intent(RuntimeEnvironment.application, MyOrderActivity.class));
        com.torvilor.weimai.util.SchemeHandler.handleUrl(any, link, null);
        return shadowOf(any).getNextStartedActivity();
    }

    private static void confirmDialog() throws Exception {
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_positive).performClick();
        AppDriver.settle(1000);
    }

    private static OrderItemView row(android.app.Activity screen, int listId, String oid) throws Exception {
        ListView rows = ((PullToRefreshListView) screen.findViewById(listId)).getRefreshableView();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            Object item = rows.getAdapter().getItem(i);
            if (item instanceof Order && oid.equals(String.valueOf(((Order) item).getId()))) {
                View shown = rows.getChildAt(i - rows.getFirstVisiblePosition());
                return (OrderItemView) (shown instanceof OrderItemView ? shown : rows.getAdapter().getView(i, null, rows));
            }
        }
        return null;
    }

    /** A to-pay order made as the app makes one (confirm, then create), with an address of its own. */
    private static String order(int pid, int skuid) throws Exception {
        String addr = api("/client/address/create", "name", "王五", "mobile", "13900000023", "province", "浙江",
                "city", "杭州", "area", "滨江区", "detail", "江南大道 3 号").getJSONObject("data").getString("id");
        String temp = api("/client/buyer/order/confirmorder", "product_id", String.valueOf(pid),
                "skuid", String.valueOf(skuid), "buy_count", "1", "is_single_buy", "1")
                .getJSONObject("data").getString("temp_orderid");
        return api("/client/buyer/order/create", "temporderid", temp, "addr_id", addr)
                .getJSONObject("data").getString("order_id");
    }

    private static JSONObject info(String oid) throws Exception {
        return api("/client/buyer/order/info", "oid", oid).getJSONObject("data");
    }

    private static JSONObject api(String path, String... kv) throws Exception {
        JSONObject r = AppDriver.callAsUser(path, kv);
        assertEquals(path + " " + r, 100000, r.getInt("code"));
        return r;
    }
}
