package com.torvilor.weimai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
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
import org.robolectric.shadows.ShadowWebView;

import java.util.List;

/** Settings → 关于: the info pages, product intro, hotline dialog, feedback. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    @Before
    public void setUp() throws Exception {
        AppDriver.backend();
        UserPrefs.clearUserSession();
    }

    @Test
    public void agreementOpensItsWebPageAndBackCloses() throws Exception {
        AboutUsActivity about = openAbout();
        assertTrue(text(about, R.id.about_ver).startsWith("微卖 版本"));
        AppDriver.clickText(about, "服务协议");
        SimpleWebViewActivity page = AppDriver.open(AppDriver.waitForStart(about, 3000));
        assertEquals("服务协议", text(page, R.id.webViewTitle));
        assertEquals("http://mall.shop.example/store/wap/info.html",
                shadowOf((WebView) page.findViewById(R.id.webView1)).getLastLoadedUrl());
        page.findViewById(R.id.title_left_button).performClick();
        assertTrue(page.isFinishing());

        AppDriver.clickText(about, "隐私政策");
        page = AppDriver.open(AppDriver.waitForStart(about, 3000));
        assertEquals("http://mall.shop.example/store/wap/info3.html",
                shadowOf((WebView) page.findViewById(R.id.webView1)).getLastLoadedUrl());
    }

    @Test
    public void infoPageKeepsOutsideLinksAndRedirectsOffItsBridgeAndShowsTheContactDialog() throws Exception {
        AboutUsActivity about = openAbout();
        AppDriver.clickText(about, "服务协议");
        final SimpleWebViewActivity page = AppDriver.open(AppDriver.waitForStart(about, 3000));
        WebView web = (WebView) page.findViewById(R.id.webView1);
        WebViewClient client = shadowOf(web).getWebViewClient();
        assertFalse("a server redirect loads in the page", client.shouldOverrideUrlLoading(web, "http://mall.shop.example/store/wap/info5.html"));
        assertNull(shadowOf(page).getNextStartedActivity());

        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, null));
        assertTrue(client.shouldOverrideUrlLoading(web, "http://mall.shop.example/store/wap/info2.html"));
        assertEquals(SimpleWebViewActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertTrue(client.shouldOverrideUrlLoading(web, "https://www.example.org/news"));
        Intent outside = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://www.example.org/news", outside.getDataString());
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:4001234567"));
        assertEquals("tel:4001234567", shadowOf(page).getNextStartedActivity().getDataString());

        Thread bridge = new Thread(new Runnable() { // the page's script calls customer.showCallDialog off the main thread
            @Override
            public void run() {
                page.showCallDialog(1, "13900000009", "小王");
            }
        });
        bridge.start();
        bridge.join();
        AppDriver.settle(300);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void introPageOpens() throws Exception {
        AboutUsActivity about = openAbout();
        AppDriver.clickText(about, "产品简介");
        IntroActivity intro = AppDriver.open(AppDriver.waitForStart(about, 3000));
        assertEquals("产品简介", text(intro, android.R.id.title));
    }

    @Test
    public void hotlineDialsOrCopiesTheNumber() throws Exception {
        AboutUsActivity about = openAbout();
        AppDriver.clickText(about, "客服热线");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("no SMS to a hotline", View.GONE, dialog.findViewById(R.id.sms).getVisibility());
        dialog.findViewById(R.id.copy).performClick();
        assertFalse(dialog.isShowing());
        ClipboardManager clipboard = (ClipboardManager) about.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("4001234567", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        AppDriver.clickText(about, "客服热线");
        dialog.findViewById(R.id.call).performClick();
        Intent dial = AppDriver.waitForStart(about, 1000);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4001234567", dial.getData().toString());
    }

    @Test
    public void feedbackNeedsTextThenIsSent() throws Exception {
        AppDriver.login("13800000003", "123456");
        AboutUsActivity about = openAbout();
        AppDriver.clickText(about, "意见反馈");
        FeedBackV5Activity feedback = AppDriver.open(AppDriver.waitForStart(about, 3000));
        List<EditText> inputs = new java.util.ArrayList<EditText>();
        AppDriver.collect(feedback.getWindow().getDecorView(), EditText.class, inputs);

        AppDriver.clickText(feedback, "提交");
        AppDriver.settle(500);
        assertFalse(feedback.isFinishing());
        assertEquals("请输入反馈内容", AppDriver.toastText());

        inputs.get(0).setText("希望能按价格筛选");
        inputs.get(1).setText("13800000003");
        AppDriver.clickText(feedback, "提交");
        long deadline = System.currentTimeMillis() + 10000;
        while (!feedback.isFinishing() && System.currentTimeMillis() < deadline) {
            AppDriver.settle(100);
        }
        assertTrue("sent and closed", feedback.isFinishing());
        assertEquals("感谢您的反馈！", AppDriver.toastText());
    }

    private static AboutUsActivity openAbout() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        AppDriver.drainStarts(); // drop the screens asked for before this point
        settings.findViewById(R.id.tv_about).performClick();
        return AppDriver.open(AppDriver.waitForStart(settings, 3000));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
