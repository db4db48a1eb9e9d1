/*
 * Drives the shop settings screens under Robolectric: opening a shop from a new account, renaming
 * it, saving contact ids and a logo, switching the seven-day-returns guarantee, and drawing the
 * shop's QR code. Edits go through child screens opened for a result. The helpers take the started
 * intent, drive the child screen, then hand its result code and intent back to ShopSetActivity.
 * Each saved value is checked again on a freshly opened settings screen, so the test sees what the
 * backend kept rather than what the first screen held.
 */
package com.torvilor.weimai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TabHost;
import android.widget.TextView;

import com.sina.weibo.sdk.utils.MD5;
import com.torvilor.weimai.AppDriver;
import com.torvilor.weimai.R;
import com.torvilor.weimai.dto.ShopDTO;
import com.torvilor.weimai.util.CrashReporter;
import com.torvilor.weimai.util.UserPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** Configure my shop from the shop tab: name, contact ids, logo, guarantees. */
@RunWith(RobolectricTestRunner.class)
public class ShopSettingsTest {

    @Before
    public void setUp() throws Exception {
        AppDriver.backend();
        UserPrefs.clearUserSession(); // the prefs outlive a test: wait for this login, not an earlier one
        AppDriver.login("13800000001", "123456");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the phone has its storage mounted
    }

    /** Shop tab, panel "店铺设置". */
    private static ShopSetActivity openSettings() throws Exception {
        MainActivityV3 main = AppDriver.startApp();
        main.goToShopFragment();
        AppDriver.settle(1500);
        GridView panel = (GridView) main.findViewById(R.id.gv_panel);
        // Position 2 of the shop panel opens the settings screen, while position 0 opens the
        // products list.
        panel.performItemClick(panel.getChildAt(2), 2, panel.getAdapter().getItemId(2));
        ShopSetActivity set = AppDriver.open(AppDriver.waitForStart(main, 2000));
        AppDriver.settle(1000);
        return set;
    }

    /** Hands the result of a screen opened for a result back to the screen that opened it. */
    private static void returnResult(Intent opened, Activity from, Activity to) {
        ShadowActivity shadow = shadowOf(from);
        // receiveResult matches the result to its request through the original intent, so the
        // opener sees the request it made.
        shadowOf(to).receiveResult(opened, shadow.getResultCode(), shadow.getResultIntent());
    }

    /** Taps the row, saves this text on the bind screen it opens, hands the answer back. */
    private static void bind(ShopSetActivity set, int row, String text) throws Exception {
        set.findViewById(row).performClick();
        // getNextStartedActivity pops the newest start not yet taken, which is the bind screen
        // this row click opened.
        Intent opened = shadowOf(set).getNextStartedActivity();
        BindThirdPartActivity bind = AppDriver.open(opened);
        ((EditText) bind.findViewById(R.id.bind_content)).setText(text);
        // The title bar's right button saves, and settle gives the reply time before finishing is
        // checked.
        bind.findViewById(R.id.title_right_button).performClick();
        AppDriver.settle(1500);
        assertTrue("saved and closed", bind.isFinishing());
        // Until the result is handed back, ShopSetActivity keeps showing the old text.
        returnResult(opened, bind, set);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A new account of my own (no shop yet), registered on the backend. */
    private static String newAccount() throws Exception {
        // The phone is "139" plus the nanosecond clock's last eight digits, zero-padded. A clock
        // of 1234567890123 gives 67890123 and so "13967890123", which makes the number differ on
        // most runs.
        String phone = "139" + String.format("%08d", System.nanoTime() % 100000000L);
        AppDriver.call("/client/sso/sendcodenew", "mobilenum", phone);
        // The code sent by the call above is read back from the backend and used to register the
        // phone with password 123456 and an empty invite code.
        String code = AppDriver.backend().smsCode(phone);
        AppDriver.call("/client/user/register", "mobilenum", phone, "passcode", code, "password", "123456", "invite_code", "");
        return phone;
    }

    @Test
    public void openAShopFromTheMeTab() throws Exception {
        // The fixed seller's session from setUp is cleared so this test runs as the new account,
        // which has no shop yet.
        UserPrefs.clearUserSession();
        AppDriver.login(newAccount(), "123456");
        MainActivityV3 main = AppDriver.startApp();
        // Tab 3 is the me tab, where the open-shop row lives.
        AppDriver.find(main.getWindow().getDecorView(), TabHost.class).setCurrentTab(3);
        AppDriver.settle(1000);
        main.findViewById(R.id.rv_toshop).performClick();
        OpenShopActivity open = AppDriver.open(AppDriver.waitForStart(main, 2000));
        AppDriver.settle(1000);
        EditText name = AppDriver.find(open.getWindow().getDecorView(), EditText.class);
        name.setText("新开的小店");
        AppDriver.clickText(open, "立即开店");
        AppDriver.settle(1500);
        // Opening the shop starts the main screen again, and its shop tab must then show the new
        // name.
        MainActivityV3 home = AppDriver.open(AppDriver.waitForStart(open, 2000));
        AppDriver.settle(2000);
        assertTrue(AppDriver.texts(home.findViewById(R.id.main_tab_content)).contains("新开的小店"));

        GridView panel = (GridView) home.findViewById(R.id.gv_panel);
        panel.performItemClick(panel.getChildAt(2), 2, panel.getAdapter().getItemId(2));
        ShopSetActivity set = AppDriver.open(AppDriver.waitForStart(home, 2000));
        AppDriver.settle(1000);
        // Renaming goes through the same bind screen as the contact ids, reached from the
        // shop-name row.
        bind(set, R.id.ly_shop_name, "改了名的小店");
        AppDriver.settle(1000);
        // home is the main screen still open, so its shop tab must pick up the new name without
        // being reopened.
        assertTrue("the shop tab follows", AppDriver.texts(home.findViewById(R.id.main_tab_content)).contains("改了名的小店"));
    }

    @Test
    public void contactIdsAndLogoAllStayAfterEachSave() throws Exception {
        // The last five digits of the millisecond clock give values new to this run. Leading zeros
        // drop, so a clock ending in 04321 gives "lin_shop4321" and QQ "94321".
        String n = String.valueOf(System.currentTimeMillis() % 100000);
        // The current logo address is read first so the end of the test can tell it changed.
        String logo = AppDriver.callAsUser("/client/shop/info").getJSONObject("data").getString("shopicon");
        ShopSetActivity set = openSettings();
        bind(set, R.id.ly_shop_weixin, "lin_shop" + n);
        assertEquals("lin_shop" + n, text(set, R.id.tv_shop_weixin));
        bind(set, R.id.ly_shop_qq, "9" + n);
        // a new logo: a photo from the album, then cropped
        set.findViewById(R.id.iv_portrait).performClick();
        // The portrait click opens a dialog, and its album option starts the picker intent taken
        // next.
        ShadowDialog.getLatestDialog().findViewById(R.id.from_photo).performClick();
        Intent album = shadowOf(set).getNextStartedActivity();
        File photo = File.createTempFile("logo", ".jpg");
        FileOutputStream out = new FileOutputStream(photo);
        // A 60 by 60 JPEG written to a temp file serves as the picked photo.
        Bitmap.createBitmap(60, 60, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.JPEG, 80, out);
        out.close();
        shadowOf(set).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // Receiving the photo makes the screen start a crop intent carrying "image-path". The test
        // answers with that same path, as if cropping had finished.
        Intent crop = shadowOf(set).getNextStartedActivity();
        shadowOf(set).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("image-path", crop.getStringExtra("image-path")));
        AppDriver.settle(1500);

        ShopSetActivity again = openSettings();
        assertEquals("the backend keeps both", "lin_shop" + n, text(again, R.id.tv_shop_weixin));
        assertEquals("9" + n, text(again, R.id.tv_shop_qq));
        // The logo address must now differ from the one read at the start, showing that a new logo
        // was saved.
        assertNotEquals(logo, AppDriver.callAsUser("/client/shop/info").getJSONObject("data").getString("shopicon"));
    }

    @Test
    public void switchSevenDayReturnsGuarantee() throws Exception {
        ShopSetActivity set = openSettings();
        // The label is compared before and after rather than against a fixed value, so the test
        // works whichever state earlier runs left.
        String before = text(set, R.id.tv_shop_7tian);
        set.findViewById(R.id.ly_shop_7tian).performClick();
        Intent opened = shadowOf(set).getNextStartedActivity();
        GuaranteeActivity guarantee = AppDriver.open(opened);
        // One click flips the switch; the title bar's right button then saves it.
        guarantee.findViewById(R.id.switch_button).performClick();
        guarantee.findViewById(R.id.title_right_button).performClick();
        AppDriver.settle(1500);
        assertTrue(guarantee.isFinishing());
        returnResult(opened, guarantee, set);
        String after = text(set, R.id.tv_shop_7tian);
        assertNotEquals(before, after);
        // A new settings screen reads the guarantee again, so a value held only by the first
        // screen would not pass.
        assertEquals("the backend keeps it", after, text(openSettings(), R.id.tv_shop_7tian));
    }

    @Test
    public void qrCodeOfMyShopIsDrawnForItsAddress() throws Exception {
        ShopSetActivity set = openSettings();
        set.findViewById(R.id.tv_barcode).performClick();
        Intent opened = shadowOf(set).getNextStartedActivity();
        // The shop passed to the QR screen supplies the address that names the image file.
        ShopDTO shop = (ShopDTO) opened.getSerializableExtra("shop");
        ShopQRCodeActivity qr = AppDriver.open(opened);
        AppDriver.settle(2000);
        assertEquals("小林的优店", text(qr, R.id.tv_shop_name));
        // The image is expected in the app directory as "qr_" plus the MD5 hex of the shop address
        // plus ".jpg". A missing file has length 0, so a positive length means it was written.
        File image = new File(CrashReporter.getAppDirectory() + "/qr_" + MD5.hexdigest(shop.getUrl()) + ".jpg");
        assertTrue(image + " written", image.length() > 0);
    }
}
