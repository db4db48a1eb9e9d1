package com.torvilor.weimai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.widget.TabHost;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.torvilor.weimai.AppDriver;
import com.torvilor.weimai.R;
import com.torvilor.weimai.dto.v4.ImData;
import com.torvilor.weimai.fragment.MessageFragment;
import com.torvilor.weimai.fragment.MessagesTest;
import com.torvilor.weimai.provider.ImProvider;
import com.torvilor.weimai.service.ImService;
import com.torvilor.weimai.util.AppState;
import com.torvilor.weimai.util.Constants;
import com.torvilor.weimai.util.MessageJson;
import com.torvilor.weimai.util.NetworkUtil;
import com.torvilor.weimai.util.UserPrefs;
import com.torvilor.weimai.widget.MessageContactItemView;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** Chat with a shop: messages go through ImService (ImRemote) and the IM server, into ImProvider on both sides. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MessagesTest.FrameworkQueryHandler.class)
public class ChatTest {

    private ServiceController<ImService> im;

    @Before
    public void setUp() throws Exception {
        AppDriver.backend();
        // the ImService the splash starts (Robolectric only records startService); the chat screen binds it
        Application app = RuntimeEnvironment.getApplication();
        // The service is created here by hand, and tearDown destroys it.
        im = Robolectric.buildService(ImService.class).create();
        // bindService for ImService is answered with this instance's binder, so the chat screen
        // and the test share one service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ImService.class),
                im.get().onBind(new Intent(app, ImService.class)));
        // This logs in and waits for ImService's IM login, so a message can be sent at once.
        login("13800000003");
    }

    @After
    public void tearDown() {
        im.destroy();   // its connection would still take this user's messages in the next test
    }

    @Test
    public void sentTextIsMarkedSentAndTheShopAppearsUnderMessages() throws Exception {
        ChatRoomAcitivty chat = chatWith("1001");
        assertEquals("小林的优店", ((TextView) chat.findViewById(R.id.chat_title)).getText().toString());
        ((EditText) chat.findViewById(R.id.chatmsgcontent)).setText("你好，还有货吗");
        chat.findViewById(R.id.chat_send).performClick();
        AppDriver.settle(1000);

        View row = rowWithText(chat, R.id.chatroomlistview, "你好，还有货吗");
        assertEquals("shown as my message", View.VISIBLE, row.findViewById(R.id.lychatroomself).getVisibility());
        // The input box is cleared after a send.
        assertEquals("", ((EditText) chat.findViewById(R.id.chatmsgcontent)).getText().toString());
        // "Sent" means the IM server's receipt has set status 3 in the database.
        assertSent("1001", "你好，还有货吗");

        MainActivityV3 main = AppDriver.startApp();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        AppDriver.settle(1500);
        View contact = rowWithText(main, R.id.lst_msg, "小林的优店");
        assertTrue(contact instanceof MessageContactItemView);
        assertTrue(AppDriver.texts(contact).contains("你好，还有货吗"));
        contact.performClick();
        Intent again = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatRoomAcitivty.class.getName(), again.getComponent().getClassName());
        // The contact row reopens the chat with the shop's id.
        assertEquals("1001", again.getStringExtra("id"));
        ChatRoomAcitivty reopened = AppDriver.open(again);
        AppDriver.settle(1000);
        rowWithText(reopened, R.id.chatroomlistview, "你好，还有货吗");   // history from the database
    }

    @Test
    public void taobaoProductHandedInIsOfferedAsACardAndSentAsItsLink() throws Exception {
        // what weimai://openPersonal?uid=&url=&title=&img=&price= hands over
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatRoomAcitivty.class);
        // Extra keys must be spelled exactly as the chat screen reads them, and the price goes as
        // a float.
        intent.putExtra("id", "1001");
        intent.putExtra("taobaolink", "http://item.taobao.example/9");
        intent.putExtra("tabaotitle", "淘宝宝贝");
        intent.putExtra("taobaopic", "http://img.example/9.jpg");
        intent.putExtra("taobaoprice", 12.5f);
        ChatRoomAcitivty chat = Robolectric.buildActivity(ChatRoomAcitivty.class, intent).setup().get();
        AppDriver.settle(1000);
        View card = rowWithText(chat, R.id.chatroomlistview, "淘宝宝贝");
        assertEquals(View.VISIBLE, card.findViewById(R.id.rv_tmp_product_link).getVisibility());
        card.findViewById(R.id.mprd_send).performClick();
        AppDriver.settle(1000);
        // The card is sent as its link, not its title.
        assertSent("1001", "http://item.taobao.example/9");

        chat.findViewById(R.id.title_right_button).performClick();
        Intent shop = shadowOf(chat).getNextStartedActivity();
        assertEquals(ItemWebActivity.class.getName(), shop.getComponent().getClassName());
        // The title button opens the shop's page, built from the shop id.
        assertEquals("http://mall.shopchat.example/shop/index?shopid=1001", shop.getStringExtra("url"));
    }

    @Test
    public void emptyTextIsNotSent() throws Exception {
        ChatRoomAcitivty chat = chatWith("1001");
        int shown = chat.list.size();
        chat.findViewById(R.id.chat_send).performClick();
        assertEquals("请输入发送内容", AppDriver.toastText());
        // An empty send adds nothing to the list.
        assertEquals(shown, chat.list.size());
    }

    @Test
    public void productPickedFromMyShopIsSentAsACard() throws Exception {
        // Product 505 is stocked so the "代理" filter finds it.
        stock("505");
        ChatRoomAcitivty chat = chatWith("1001");
        chat.findViewById(R.id.chatmore).performClick();
        chat.findViewById(R.id.chart_product).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(SearchProductImActivity.class.getName(), pick.intent.getComponent().getClassName());
        // 2100 is the request code under which the chat waits for the picked product.
        assertEquals(2100, pick.requestCode);

        SearchProductImActivity picker = AppDriver.open(pick.intent);
        picker.findViewById(R.id.search_select).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.sel_shop)
                .performClick();   // "代理": products my shop stocks
        EditText search = (EditText) picker.findViewById(R.id.search_content);
        search.setText("收纳");
        search.onEditorAction(EditorInfo.IME_ACTION_SEND);
        AppDriver.settle(1500);
        rowWithText(picker, R.id.lst_feed, "可折叠收纳箱").performClick();
        picker.findViewById(R.id.search_cancel).performClick();
        assertTrue(picker.isFinishing());
        // The picker's result is handed back to the chat by hand, as a return would deliver it.
        shadowOf(chat).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        AppDriver.settle(1000);
        View card = rowWithText(chat, R.id.chatroomlistview, "可折叠收纳箱");
        assertEquals("my product card", View.VISIBLE, card.findViewById(R.id.chatroom_self_testgif).getVisibility());
        // With a null text any message matches, so the newest stored one, the card, must be sent.
        assertSent("1001", null);
    }

    @Test
    public void pickedPhotoIsUploadedSentAndOpensInTheGallery() throws Exception {
        // Photo handling gets mounted external storage whose directory exists.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Environment.getExternalStorageDirectory().mkdirs();
        ChatRoomAcitivty chat = chatWith("1001");
        chat.findViewById(R.id.chatmore).performClick();
        chat.findViewById(R.id.chart_local).performClick();
        ShadowActivity.IntentForResult album = shadowOf(chat).getNextStartedActivityForResult();
        // 1001 here is the album's request code, not the shop's id.
        assertEquals(1001, album.requestCode);

        Uri photo = Uri.parse("content://media/external/images/media/77");
        // These bytes are what the chat reads from the picked photo's Uri.
        shadowOf(chat.getContentResolver()).registerInputStream(photo,
                new ByteArrayInputStream(new byte[] {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9}));
        shadowOf(chat).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(photo));
        // The wait allows 2 s for reading, uploading and sending the photo.
        AppDriver.settle(2000);

        View image = null;
        for (View row : rows(chat, R.id.chatroomlistview)) {
            View v = row.findViewById(R.id.chatroom_self_msg_img);
            if (v != null && v.getVisibility() == View.VISIBLE) {
                image = v;
                // A photo row must not carry the product card's send button.
                assertFalse("the product card's 发送 is not on a photo", AppDriver.texts(row).contains("发送"));
            }
        }
        image.performClick();
        Intent gallery = shadowOf(chat).getNextStartedActivity();
        assertEquals(ImageGalleryActivity.class.getName(), gallery.getComponent().getClassName());
        ArrayList<String> urls = gallery.getStringArrayListExtra("image_list");
        // The gallery opens the uploaded copy on the server, not the local Uri.
        assertTrue(urls.toString(), urls.get(0).startsWith("http://api.shop.example/uploads/"));
        AppDriver.open(gallery);
    }

    @Test
    public void textToAShopAwayIsKeptByTheServerAndReachesItAtItsNextLogin() throws Exception {
        // A controller is kept so the room can be destroyed before logging out.
        ActivityController<ChatRoomAcitivty> room = Robolectric.buildActivity(ChatRoomAcitivty.class,
                new Intent(RuntimeEnvironment.getApplication(), ChatRoomAcitivty.class).putExtra("id", "1001")).setup();
        AppDriver.settle(1000);
        ((EditText) room.get().findViewById(R.id.chatmsgcontent)).setText("今天能发货吗");
        room.get().findViewById(R.id.chat_send).performClick();
        assertSent("1001", "今天能发货吗");   // by the server's receipt, while the shop's account is away
        room.get().findViewById(R.id.chat_left_button).performClick();
        room.destroy();
        // Quitting in settings logs the buyer out.
        Robolectric.buildActivity(SettingsActivity.class).setup().get().findViewById(R.id.tv_quit).performClick();
        AppDriver.settle(500);

        login("13800000001");   // the shop's account on this phone: its ImService gets what the server kept
        MainActivityV3 main = AppDriver.startApp();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        AppDriver.settle(1500);
        // The kept message arrives unread under the buyer's row.
        assertEquals("unread", View.VISIBLE, rowWithText(main, R.id.lst_msg, "今天能发货吗").findViewById(R.id.tv_red).getVisibility());
        Intent open = shadowOf(notification("今天能发货吗").contentIntent).getSavedIntent();
        // The notification opens the chat with the buyer, 1003.
        assertEquals("1003", open.getStringExtra("id"));
        ChatRoomAcitivty shop = AppDriver.open(open);
        AppDriver.settle(1000);
        View row = rowWithText(shop, R.id.chatroomlistview, "今天能发货吗");   // from the shop's database
        // On the other side, it shows as the buyer's message.
        assertEquals("the buyer's message", View.VISIBLE, row.findViewById(R.id.lychatroomother).getVisibility());
    }

    @Test
    public void messageFromTheOpenChatsPartnerShowsAtOnce() throws Exception {
        ChatRoomAcitivty chat = chatWith("1001");
        WebSocketClient phone = shopPhone();
        // This is sent as the shop to buyer 1003, with its own message id.
        phone.send(MessageJson.buildTextMessage("1003", "有的，欢迎下单", "m1", System.currentTimeMillis()));
        long deadline = System.currentTimeMillis() + 10000;
        // The loop polls for up to 10 s, since delivery crosses the IM server.
        while (!shows(chat, "有的，欢迎下单") && System.currentTimeMillis() < deadline) {
            AppDriver.settle(100);
        }
        // The socket is closed so the shop's connection does not outlive the test.
        phone.closeBlocking();
        View row = rowWithText(chat, R.id.chatroomlistview, "有的，欢迎下单");
        assertEquals("the shop's message", View.VISIBLE, row.findViewById(R.id.lychatroomother).getVisibility());
        // -1 would mean no stored message with this text.
        assertTrue("and in my database", lastStoredStatus("1001", "有的，欢迎下单") != -1);
    }

    @Test
    public void messageReceivedOnTheMainScreenGivesItsSenderARowUnderMessagesUntilItIsRead() throws Exception {
        MainActivityV3 main = AppDriver.startApp();
        WebSocketClient phone = shopPhone();
        phone.send(MessageJson.buildTextMessage("1003", "新款到了", "m2", System.currentTimeMillis()));
        AppDriver.settle(1500);
        phone.closeBlocking();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        AppDriver.settle(1500);
        View contact = rowWithText(main, R.id.lst_msg, "新款到了");
        assertTrue(AppDriver.texts(contact).contains("小林的优店"));
        assertEquals("unread", View.VISIBLE, contact.findViewById(R.id.tv_red).getVisibility());

        contact.performClick();
        ActivityController<ChatRoomAcitivty> room = Robolectric.buildActivity(ChatRoomAcitivty.class,
                shadowOf(main).getNextStartedActivity()).setup();
        AppDriver.settle(1000);
        rowWithText(room.get(), R.id.chatroomlistview, "新款到了");
        // The room runs its whole lifecycle before the list is refreshed, and the row is then
        // expected to be read.
        room.pause().stop().destroy();
        ((MessageFragment) main.getSupportFragmentManager().findFragmentByTag("消息")).forceRefresh();
        assertEquals("read", View.GONE, rowWithText(main, R.id.lst_msg, "新款到了").findViewById(R.id.tv_red).getVisibility());
    }

    @Test
    public void emojiPanelPutsAFaceIntoTheText() throws Exception {
        ChatRoomAcitivty chat = chatWith("1001");
        chat.findViewById(R.id.chatbiaoqing).performClick();
        assertEquals(View.VISIBLE, chat.findViewById(R.id.lyextendbiaoqing).getVisibility());
        GridView faces = AppDriver.find(chat.findViewById(R.id.FaceRelativeLayout), GridView.class);
        assertEquals("20 faces and the delete key", 21, faces.getAdapter().getCount());
        faces.performItemClick(null, 0, 0);
        // The first face enters its text code into the box.
        assertEquals("[微笑]", ((EditText) chat.findViewById(R.id.chatmsgcontent)).getText().toString());
    }

    /** The shop's account (1001) on another phone: its own connection to the IM server, logged in. */
    private static WebSocketClient shopPhone() throws Exception {
        JSONObject session = AppDriver.call("/client/user/login", "mobilenum", "13800000001", "password", "123456");
        // The callbacks do nothing, because this phone only sends.
        WebSocketClient phone = new WebSocketClient(URI.create(Constants.imUrl)) {
            public void onOpen(ServerHandshake handshake) {
            }

            public void onMessage(String frame) {
            }

            public void onClose(int code, String reason, boolean remote) {
            }

            public void onError(Exception ex) {
            }
        };
        assertTrue(phone.connectBlocking());
        // This is the IM login frame, carrying the token from the HTTP login above.
        phone.send("{\"type\":\"login\",\"content\":{\"uid\":\"1001\",\"token\":\"" + session.getString("token") + "\"}}");
        return phone;
    }

    /** Logs in on the login screen, and waits until ImService is logged in to the IM server (code 2). */
    private static void login(String phone) throws Exception {
        AppState.syncCounter(0, 0);
        AppDriver.login(phone);
        long deadline = System.currentTimeMillis() + 10000;
        // The loop waits up to 10 s, and the assertion after it fails if code 2 never comes.
        while (AppState.syncCounter(1, 0) != 2 && System.currentTimeMillis() < deadline) {
            AppDriver.settle(100);
        }
        assertEquals("logged in to the IM server", 2, AppState.syncCounter(1, 0));
    }

    /** Waits (10 s at most) until my newest stored message with this text (any when null) to uid is sent (3). */
    private static void assertSent(String uid, String text) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        // This polls every 100 ms for up to 10 s.
        while (lastStoredStatus(uid, text) != 3 && System.currentTimeMillis() < deadline) {
            AppDriver.settle(100);
        }
        assertEquals("stored, and marked sent (3) by the IM server's receipt", 3, lastStoredStatus(uid, text));
    }

    /** Waits (10 s at most) for the notification that shows this text (NetworkUtil keeps its first manager). */
    private static Notification notification(String text) throws Exception {
        // The field is read by reflection: NetworkUtil holds its manager in a static field, and
        // notifications are looked for there.
        Field f = NetworkUtil.class.getDeclaredField("notificationManager");
        f.setAccessible(true);
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            for (Notification n : shadowOf((NotificationManager) f.get(null)).getAllNotifications()) {
                // The content text must match exactly.
                if (text.equals(shadowOf(n).getContentText().toString())) {
                    return n;
                }
            }
            AppDriver.settle(100);
        }
        throw new AssertionError("no notification shows " + text);
    }

    /** Test data: the signed-in user's shop stocks this product (already stocked is fine too). */
    private static void stock(String pid) throws Exception {
        // The form is posted by hand with this user's id and token, and only HTTP status 200 is
        // checked.
        String body = "id=" + UserPrefs.getUserId() + "&token=" + UserPrefs.getUserToken() + "&pid=" + pid;
        HttpURLConnection c = (HttpURLConnection) new URL("http://api.shop.example/client/c/stock/addstock").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = c.getOutputStream();
        out.write(body.getBytes("UTF-8"));
        out.close();
        assertEquals(200, c.getResponseCode());
    }

    private static ChatRoomAcitivty chatWith(String uid) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatRoomAcitivty.class);
        intent.putExtra("id", uid);
        ChatRoomAcitivty chat = Robolectric.buildActivity(ChatRoomAcitivty.class, intent).setup().get();
        // The wait allows 1.5 s for the screen to load its history and title.
        AppDriver.settle(1500);
        return chat;
    }

    /** Status of the newest stored message with this text (any text when null) in my conversation with uid. */
    private static int lastStoredStatus(String uid, String text) {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                Uri.parse(ImProvider.contentUri + "/" + UserPrefs.getUserId() + "/" + uid), null, null, null, "time desc");
        try {
            while (c.moveToNext()) {
                if (text == null || text.equals(c.getString(c.getColumnIndex("msg")))) {
                    return c.getInt(c.getColumnIndex("status"));
                }
            }
            // The result is -1 when nothing with this text is stored.
            return -1;
        } finally {
            c.close();
        }
    }

    /** Whether the chat room's list holds a message with this text. */
    private static boolean shows(ChatRoomAcitivty chat, String text) {
        for (ImData nt : chat.list) {
            if (text.equals(nt.getMsg())) {
                return true;
            }
        }
        return false;
    }

    /** The row of the list (inside the pull-to-refresh view listId) that shows the text. */
    private static View rowWithText(Activity activity, int listId, String text) {
        for (View row : rows(activity, listId)) {
            if (AppDriver.texts(row).contains(text)) {
                return row;
            }
        }
        // The failure names the text, so the missing row is clear.
        throw new AssertionError("no message " + text);
    }

    /** The rows the list's adapter shows (built by the adapter, as the list builds them on screen). */
    private static List<View> rows(Activity activity, int listId) {
        ListView list = AppDriver.find(activity.findViewById(listId), ListView.class);
        List<View> rows = new ArrayList<View>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build each row, so every row is there whether
            // or not the list has laid it out.
            rows.add(list.getAdapter().getView(i, null, list));
        }
        return rows;
    }
}
