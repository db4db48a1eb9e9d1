/*
 * Tests that the share sheet and the QR page hand a share over to QQ, WeChat and Weibo. What was
 * handed over is read back from QQShare.getLastShared, WXAPIFactory.getLastSentReq, or the
 * activity started for Weibo sign-in. Most tests open product 501's detail page with
 * productPage(), open the sheet with the tv_share button, and tap a channel by its label.
 * install() registers the target app's package first. When com.tencent.mm is not registered, the
 * WeChat channels only show a toast, while copying the link still works.
 */
package com.torvilor.weimai.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.utils.MD5;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.torvilor.weimai.AppDriver;
import com.torvilor.weimai.R;
import com.torvilor.weimai.activity.NewProductDetailActivity;
import com.torvilor.weimai.activity.ProudctQRCodeActivity;
import com.torvilor.weimai.dto.v4.ProductInfoMiddle;
import com.torvilor.weimai.util.CrashReporter;
import com.torvilor.weimai.util.UserPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The share sheet (ShareSelectDialog + ShareGridHelper) and the QR page (ShareHandler) hand the share over. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @Before
    public void setUp() throws Exception {
        AppDriver.backend();
    }

    @Test
    public void productPageSharesTheProductToQq() throws Exception {
        install("com.tencent.mobileqq");
        NewProductDetailActivity page = productPage();
        Dialog sheet = openShareSheet(page);
        tap(sheet, "QQ");
        Bundle shared = QQShare.getLastShared();
        assertEquals("纯棉圆领短袖T恤", shared.getString("title"));
        assertEquals("http://item.shop.example/501", shared.getString("targetUrl"));
        assertEquals("http://static.shop.example/p/501.jpg", shared.getString("imageUrl"));
        assertEquals(1, shared.getInt("req_type"));
        assertFalse("the sheet closes", sheet.isShowing());
    }

    @Test
    public void productPageSharesTheProductToWeixinWithItsPicture() throws Exception {
        install("com.tencent.mm");
        NewProductDetailActivity page = productPage();
        // The last request before the tap is kept, so the check shows that a new one was sent and
        // not one left from before.
        SendMessageToWX.Req before = WXAPIFactory.getLastSentReq();
        tap(openShareSheet(page), "微信");
        AppDriver.settle(1500); // the thumbnail comes from the product's picture on static.shop.example
        SendMessageToWX.Req req = WXAPIFactory.getLastSentReq();
        assertTrue("WeChat got nothing", req != null && req != before);
        assertEquals("http://item.shop.example/501", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertEquals("纯棉圆领短袖T恤", req.message.title);
        assertNotNull("thumbnail", req.message.thumbData);
    }

    @Test
    public void qrCodePageSharesTheGeneratedCodeToWeixin() throws Exception {
        install("com.tencent.mm");
        // what the share sheet's "二维码分享" hands to the QR page
        ProductInfoMiddle product = new ProductInfoMiddle();
        product.setItemName("来做我的小伙伴，一起赚钱一起飞");
        product.setItem_url("http://mall.shop.example/activity?c_userid=1003");
        product.setImg("http://static.shop.example/icon/ic_default_person.png");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProudctQRCodeActivity.class);
        intent.putExtra("product", product);
        ProudctQRCodeActivity page = Robolectric.buildActivity(ProudctQRCodeActivity.class, intent).setup().get();
        AppDriver.settle(1500);
        // The QR page saves its image in the app directory as qr_ plus the MD5 hex of the item URL
        // plus .jpg. The test recomputes that name to find the file, and a non-zero length shows
        // the code was written.
        File qr = new File(CrashReporter.getAppDirectory() + "/qr_" + MD5.hexdigest(product.getItem_url()) + ".jpg");
        assertTrue("QR code image written", qr.length() > 0);

        page.findViewById(R.id.tv_share_weixin).performClick();
        AppDriver.settle(1500);
        SendMessageToWX.Req req = WXAPIFactory.getLastSentReq();
        assertNotNull("WeChat got nothing", req);
        // The weixin button sends scene 0 with the transaction "WEIXIN". Its media is a
        // WXImageObject pointing at the saved QR file rather than a web page.
        assertEquals(0, req.scene);
        assertEquals("WEIXIN", req.transaction);
        assertEquals(qr.getPath(), ((WXImageObject) req.message.mediaObject).imagePath);
        assertNotNull("thumbnail", req.message.thumbData);
    }

    @Test
    public void withoutWeixinNothingIsSentButTheLinkCanBeCopied() throws Exception {
        NewProductDetailActivity page = productPage();
        // No install() call here, so 朋友圈 finds no WeChat. It only shows "您尚未安装微信", and assertSame
        // shows getLastSentReq is still the same object.
        SendMessageToWX.Req before = WXAPIFactory.getLastSentReq();
        tap(openShareSheet(page), "朋友圈");
        assertEquals("您尚未安装微信", ShadowToast.getTextOfLatestToast());
        assertSame(before, WXAPIFactory.getLastSentReq());

        // A fresh sheet is opened for the second channel. Copying the link puts the product URL
        // 501 on the clipboard.
        tap(openShareSheet(page), "复制链接");
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://item.shop.example/501", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void weiboAsksForSignInFirstAndKeepsTheToken() throws Exception {
        NewProductDetailActivity page = productPage();
        tap(openShareSheet(page), "微博");
        // Tapping 微博 first starts the com.sina.weibo sign-in for a result with
        // SsoHandler.REQUEST_CODE_SSO_AUTH. receiveResult then feeds back a uid and access_token
        // as if the user had signed in.
        ShadowActivity.IntentForResult sso = shadowOf(page).getNextStartedActivityForResult();
        assertEquals("com.sina.weibo", sso.intent.getComponent().getPackageName());
        assertEquals(SsoHandler.REQUEST_CODE_SSO_AUTH, sso.requestCode);

        Intent answer = new Intent();
        answer.putExtra("uid", "wb7788");
        answer.putExtra("access_token", "wbtoken7788");
        shadowOf(page).receiveResult(sso.intent, Activity.RESULT_OK, answer);
        AppDriver.settle(300);
        // After the answer, the token is stored in UserPrefs. The share then ends in the toast
        // shown, so no share request is checked.
        assertEquals("wbtoken7788", UserPrefs.getPlatSinaUserToken());
        assertEquals("当前微博客户端不支持SDK分享", ShadowToast.getTextOfLatestToast());
    }

    /** The product page of product 501, as the market feed and weimai://openCustom?...ptype=2 open it. */
    private static NewProductDetailActivity productPage() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewProductDetailActivity.class);
        intent.putExtra("PRODUCT_ID", "501");
        // The wait lets product 501's details load from the backend, so the share sheet has the
        // title, URL and picture the tests assert.
        NewProductDetailActivity page = Robolectric.buildActivity(NewProductDetailActivity.class, intent).setup().get();
        AppDriver.settle(1500);
        return page;
    }

    /**
     * Fails here when the latest dialog is not a showing ShareSelectDialog, so a missing sheet is
     * reported by name rather than by a later cast or lookup failing in tap().
     */
    private static Dialog openShareSheet(Activity page) throws Exception {
        page.findViewById(R.id.tv_share).performClick();
        AppDriver.settle(200);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue("share sheet shown", sheet instanceof ShareSelectDialog && sheet.isShowing());
        return sheet;
    }

    /** Taps the share channel with this label in the share sheet's grid. */
    private static void tap(Dialog sheet, String label) {
        GridView grid = (GridView) sheet.findViewById(R.id.share_grid);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            if (AppDriver.texts(cell).contains(label)) {
                grid.performItemClick(cell, i, i);
                return;
            }
        }
        throw new AssertionError("no share channel " + label);
    }

    /**
     * Adds a PackageInfo carrying only the package name to the shadow package manager. The tests
     * call it before the sheet is opened.
     */
    private static void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }
}
