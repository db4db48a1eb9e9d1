/*
 * Tests AccountInfoActivity, reached from SettingsActivity, for the logged-in account. It covers
 * the nickname and sex loaded from the backend and changing the sex through its dialog. It also
 * covers the nickname page, whose input arrives through the ModifyNickModule React bridge, plus
 * picking, cropping and uploading an avatar, and the address row. openAccountInfo walks the real
 * navigation and waits for tv_nick to fill, so every reopen reloads from the backend and shows
 * what it kept. The sex and nickname tests put the account back as they found it.
 */
package com.torvilor.weimai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Message;
import android.widget.TextView;

import com.torvilor.weimai.AppDriver;
import com.torvilor.weimai.R;
import com.torvilor.weimai.ReactNatives.ModifyNickModule;
import com.torvilor.weimai.ReactNatives.RnEventEmitter;
import com.torvilor.weimai.app.MessageHandler;
import com.torvilor.weimai.dto.ShopDTO;
import com.torvilor.weimai.service.ShopService;
import com.torvilor.weimai.util.UserPrefs;
import com.torvilor.weimai.widget.crop.CropImage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/** Settings → 个人信息: the shop's name and sex from the backend, change the sex, the nickname page, addresses. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Before
    public void setUp() throws Exception {
        AppDriver.backend();
        UserPrefs.clearUserSession();
        AppDriver.login("13800000003", "123456");
    }

    @Test
    public void changeTheSexIsKeptByTheBackend() throws Exception {
        AccountInfoActivity info = openAccountInfo();
        assertEquals("王姐精选", text(info, R.id.tv_nick));
        String before = text(info, R.id.tv_sex);
        // Picks whichever sex is not shown now, so the test works from either starting value.
        String other = "男".equals(before) ? "女" : "男";

        pickSex(info, other);
        assertEquals(other, text(info, R.id.tv_sex));
        // Reopening loads the value from the backend again, not from the screen just changed.
        assertEquals("the backend keeps it", other, text(openAccountInfo(), R.id.tv_sex));

        pickSex(openAccountInfo(), before); // leave the seed account as it was
        assertEquals(before, text(openAccountInfo(), R.id.tv_sex));
    }

    @Test
    public void aNicknameChangedOnItsPageIsKept() throws Exception {
        AccountInfoActivity info = openAccountInfo();
        info.findViewById(R.id.ly_nick).performClick();
        Intent toNick = AppDriver.waitForStart(info, 3000);
        assertEquals("王姐精选", toNick.getStringExtra("ORG_NICK"));
        NickModifyActivity nick = AppDriver.open(toNick);

        // the React page (weimaiRN) asks for the old name and reports what the user types
        ModifyNickModule module = RnEventEmitter.reactContext.getNativeModule(ModifyNickModule.class);
        final String[] shown = new String[1];
        module.getNick(new com.facebook.react.bridge.Callback() {
            @Override
            public void invoke(Object... args) {
                shown[0] = (String) args[0];
            }
        });
        assertEquals("王姐精选", shown[0]);
        // The spaces around the name are expected to be trimmed before it is shown and saved.
        module.setNick(" 王姐的小店 ");
        nick.findViewById(R.id.title_right_button).performClick();

        assertTrue(nick.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(nick).getResultCode());
        // The nick screen's result code and intent are delivered to AccountInfoActivity by hand,
        // which is what updates tv_nick and saves the new name.
        shadowOf(info).receiveResult(toNick, shadowOf(nick).getResultCode(), shadowOf(nick).getResultIntent());
        assertEquals("王姐的小店", text(info, R.id.tv_nick));
        AppDriver.settle(1500);
        assertEquals("after reopening", "王姐的小店", text(openAccountInfo(), R.id.tv_nick));
        // Puts the shop's name, slogan and phone back through the API so other tests find the
        // account as before.
        AppDriver.callAsUser("/client/shop/save", "shopname", "王姐精选", "slogan", "只卖自己用过的", "sphone", "13800000003");
    }

    @Test
    public void avatarFromTheAlbumIsCroppedAndUploaded() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a phone with its SD card
        AccountInfoActivity info = openAccountInfo();
        info.findViewById(R.id.ly_portrait).performClick();
        // The portrait row opens a dialog, and its from_photo item starts an ACTION_CHOOSER intent
        // for the album.
        ShadowDialog.getLatestDialog().findViewById(R.id.from_photo).performClick();
        Intent chooser = AppDriver.waitForStart(info, 1000);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());

        // the album hands back a picture
        Uri picked = Uri.parse("content://media/external/images/media/77");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(info.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(info).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));

        // The picked image leads to CropImage; '保存' there returns RESULT_OK with the cropped data,
        // and handing that back starts the upload.
        Intent toCrop = AppDriver.waitForStart(info, 1000);
        CropImage crop = AppDriver.open(toCrop);
        AppDriver.clickText(crop, "保存");
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        shadowOf(info).receiveResult(toCrop, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
        AppDriver.settle(2000);

        // The shop is read again through ShopService so the check sees what the backend stored;
        // onMessageError does nothing, so an error leaves shop[0] null.
        final ShopDTO[] shop = new ShopDTO[1];
        ShopService.getShopInfo(new MessageHandler() {
            @Override
            public void onMessageReceived(Message msg) {
                shop[0] = (ShopDTO) msg.obj;
            }

            @Override
            public void onMessageError(Message msg) {
            }
        }, UserPrefs.getUserId(), UserPrefs.getUserToken());
        AppDriver.settle(1500);
        assertTrue("the backend keeps the uploaded icon: " + shop[0].getIcon(),
                shop[0].getIcon().startsWith("http://api.shop.example/uploads/"));
    }

    @Test
    public void addressRowOpensTheAddressList() throws Exception {
        AccountInfoActivity info = openAccountInfo();
        info.findViewById(R.id.ly_address).performClick();
        Intent next = AppDriver.waitForStart(info, 3000);
        assertEquals(AddressListActivity.class.getName(), next.getComponent().getClassName());
        AppDriver.open(next);
    }

    @Test
    public void loggedOutSettingsSendToLogin() throws Exception {
        // Dropping the session that setUp made sends the info row to the login screen instead of
        // the account page.
        UserPrefs.clearUserSession();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        AppDriver.drainStarts();
        settings.findViewById(R.id.tv_info).performClick();
        assertEquals(LoginActivityV2.class.getName(),
                AppDriver.waitForStart(settings, 1000).getComponent().getClassName());
    }

    private AccountInfoActivity openAccountInfo() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        AppDriver.drainStarts();
        settings.findViewById(R.id.tv_info).performClick();
        AccountInfoActivity info = AppDriver.open(AppDriver.waitForStart(settings, 3000));
        // Waits up to 10 s, 100 ms at a time, for the shop request to fill tv_nick; an empty nick
        // after that is left for the caller's assertions.
        long deadline = System.currentTimeMillis() + 10000;
        while (text(info, R.id.tv_nick).isEmpty() && System.currentTimeMillis() < deadline) {
            AppDriver.settle(100);
        }
        return info;
    }

    private static void pickSex(AccountInfoActivity info, String sex) throws Exception {
        info.findViewById(R.id.ly_sex).performClick();
        // The latest dialog is the sex dialog the click just opened; any value other than '男'
        // picks the female row.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById("男".equals(sex) ? R.id.tv_male : R.id.tv_female).performClick();
        AppDriver.settle(1500);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
