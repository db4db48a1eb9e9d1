package com.torvilor.weimai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.widget.TabHost;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torvilor.weimai.AppDriver;
import com.torvilor.weimai.R;
import com.torvilor.weimai.fragment.MessagesTest;
import com.torvilor.weimai.provider.ImProvider;
import com.torvilor.weimai.service.ImService;
import com.torvilor.weimai.util.UserPrefs;
import com.torvilor.weimai.widget.MessageContactItemView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** J20: chat with a shop: messages go through ImService (ImRemote) into ImProvider and are marked sent. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MessagesTest.FrameworkQueryHandler.class)
public class ChatTest {

    @Before
    public void setUp() throws Exception {
        AppDriver.backend();
        // the chat screen binds ImService: hand it the service's own binder
        Application app = RuntimeEnvironment.getApplication();
        ImService service = Robolectric.buildService(ImService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ImService.class),
                service.onBind(new Intent(app, ImService.class)));
        AppDriver.login("13800000003", "123456");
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
        assertEquals("", ((EditText) chat.findViewById(R.id.chatmsgcontent)).getText().toString());
        assertEquals("stored, and marked sent (3) by ImService", 3, lastStoredStatus("1001", "你好，还有货吗"));

        MainActivityV3 main = AppDriver.startApp();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        AppDriver.settle(1500);
        View contact = rowWithText(main, R.id.lst_msg, "小林的优店");
        assertTrue(contact instanceof MessageContactItemView);
        assertTrue(AppDriver.texts(contact).contains("你好，还有货吗"));
        contact.performClick();
        Intent again = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatRoomAcitivty.class.getName(), again.getComponent().getClassName());
        assertEquals("1001", again.getStringExtra("id"));
        ChatRoomAcitivty reopened = AppDriver.open(again);
        AppDriver.settle(1000);
        rowWithText(reopened, R.id.chatroomlistview, "你好，还有货吗");   // history from the database
    }

    @Test
    public void taobaoProductHandedInIsOfferedAsACardAndSentAsItsLink() throws Exception {
        // what weimai://openPersonal?uid=&url=&title=&img=&price= hands over
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatRoomAcitivty.class);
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
        assertEquals(3, lastStoredStatus("1001", "http://item.taobao.example/9"));

        chat.findViewById(R.id.title_right_button).performClick();
        Intent shop = shadowOf(chat).getNextStartedActivity();
        assertEquals(ItemWebActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals("http://mall.shopchat.example/shop/index?shopid=1001", shop.getStringExtra("url"));
    }

    @Test
    public void emptyTextIsNotSent() throws Exception {
        ChatRoomAcitivty chat = chatWith("1001");
        int shown = chat.list.size();
        chat.findViewById(R.id.chat_send).performClick();
        assertEquals("请输入发送内容", AppDriver.toastText());
        assertEquals(shown, chat.list.size());
    }

    @Test
    public void productPickedFromMyShopIsSentAsACard() throws Exception {
        stock("505");
        ChatRoomAcitivty chat = chatWith("1001");
        chat.findViewById(R.id.chatmore).performClick();
        chat.findViewById(R.id.chart_product).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(SearchProductImActivity.class.getName(), pick.intent.getComponent().getClassName());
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
        shadowOf(chat).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        AppDriver.settle(1000);
        View card = rowWithText(chat, R.id.chatroomlistview, "可折叠收纳箱");
        assertEquals("my product card", View.VISIBLE, card.findViewById(R.id.chatroom_self_testgif).getVisibility());
        assertEquals(3, lastStoredStatus("1001", null));
    }

    @Test
    public void pickedPhotoIsUploadedSentAndOpensInTheGallery() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Environment.getExternalStorageDirectory().mkdirs();
        ChatRoomAcitivty chat = chatWith("1001");
        chat.findViewById(R.id.chatmore).performClick();
        chat.findViewById(R.id.chart_local).performClick();
        ShadowActivity.IntentForResult album = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(1001, album.requestCode);

        Uri photo = Uri.parse("content://media/external/images/media/77");
        shadowOf(chat.getContentResolver()).registerInputStream(photo,
                new ByteArrayInputStream(new byte[] {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9}));
        shadowOf(chat).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(photo));
        AppDriver.settle(2000);

        View image = null;
        for (View row : rows(chat, R.id.chatroomlistview)) {
            View v = row.findViewById(R.id.chatroom_self_msg_img);
            if (v != null && v.getVisibility() == View.VISIBLE) {
                image = v;
            }
        }
        image.performClick();
        Intent gallery = shadowOf(chat).getNextStartedActivity();
        assertEquals(ImageGalleryActivity.class.getName(), gallery.getComponent().getClassName());
        ArrayList<String> urls = gallery.getStringArrayListExtra("image_list");
        assertTrue(urls.toString(), urls.get(0).startsWith("https://api.shop.example/uploads/"));
        AppDriver.open(gallery);
    }

    /** Test data: the signed-in user's shop stocks this product (already stocked is fine too). */
    private static void stock(String pid) throws Exception {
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
            return -1;
        } finally {
            c.close();
        }
    }

    /** The row of the list (inside the pull-to-refresh view listId) that shows the text. */
    private static View rowWithText(Activity activity, int listId, String text) {
        for (View row : rows(activity, listId)) {
            if (AppDriver.texts(row).contains(text)) {
                return row;
            }
        }
        throw new AssertionError("no message " + text);
    }

    /** The rows the list's adapter shows (built by the adapter, as the list builds them on screen). */
    private static List<View> rows(Activity activity, int listId) {
        ListView list = AppDriver.find(activity.findViewById(listId), ListView.class);
        List<View> rows = new ArrayList<View>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(list.getAdapter().getView(i, null, list));
        }
        return rows;
    }
}
