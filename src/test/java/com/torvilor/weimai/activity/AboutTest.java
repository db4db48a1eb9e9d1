package com.torvilor.weimai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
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
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** J7: Settings → 关于: the info pages, product intro, hotline dialog, feedback. */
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
        click(about, "服务协议");
        SimpleWebViewActivity page = AppDriver.open(AppDriver.waitForStart(about, 3000));
        assertEquals("服务协议", text(page, R.id.webViewTitle));
        assertEquals("http://mall.shop.example/store/wap/info.html",
                shadowOf((WebView) page.findViewById(R.id.webView1)).getLastLoadedUrl());
        page.findViewById(R.id.title_left_button).performClick();
        assertTrue(page.isFinishing());

        click(about, "隐私政策");
        page = AppDriver.open(AppDriver.waitForStart(about, 3000));
        assertEquals("http://mall.shop.example/store/wap/info3.html",
                shadowOf((WebView) page.findViewById(R.id.webView1)).getLastLoadedUrl());
    }

    @Test
    public void introPageOpens() throws Exception {
        AboutUsActivity about = openAbout();
        click(about, "产品简介");
        IntroActivity intro = AppDriver.open(AppDriver.waitForStart(about, 3000));
        assertEquals("产品简介", text(intro, android.R.id.title));
    }

    @Test
    public void hotlineDialsOrCopiesTheNumber() throws Exception {
        AboutUsActivity about = openAbout();
        click(about, "客服热线");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.copy).performClick();
        assertFalse(dialog.isShowing());
        ClipboardManager clipboard = (ClipboardManager) about.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("4001234567", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        click(about, "客服热线");
        dialog.findViewById(R.id.call).performClick();
        Intent dial = AppDriver.waitForStart(about, 1000);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4001234567", dial.getData().toString());
    }

    @Test
    public void feedbackNeedsTextThenIsSent() throws Exception {
        AppDriver.login("13800000003", "123456");
        AboutUsActivity about = openAbout();
        click(about, "意见反馈");
        FeedBackV5Activity feedback = AppDriver.open(AppDriver.waitForStart(about, 3000));
        List<EditText> inputs = new java.util.ArrayList<EditText>();
        collect(feedback.getWindow().getDecorView(), EditText.class, inputs);

        click(feedback, "提交");
        AppDriver.settle(500);
        assertFalse(feedback.isFinishing());
        assertEquals("请输入反馈内容", toastText());

        inputs.get(0).setText("希望能按价格筛选");
        inputs.get(1).setText("13800000003");
        click(feedback, "提交");
        long deadline = System.currentTimeMillis() + 10000;
        while (!feedback.isFinishing() && System.currentTimeMillis() < deadline) {
            AppDriver.settle(100);
        }
        assertTrue("sent and closed", feedback.isFinishing());
        assertEquals("感谢您的反馈！", toastText());
    }

    private static AboutUsActivity openAbout() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        while (shadowOf(settings).getNextStartedActivity() != null) {
            // drop the screens asked for before this point
        }
        settings.findViewById(R.id.tv_about).performClick();
        return AppDriver.open(AppDriver.waitForStart(settings, 3000));
    }

    /** Clicks the visible view showing this text. */
    private static void click(Activity activity, String label) {
        List<TextView> views = new java.util.ArrayList<TextView>();
        collect(activity.getWindow().getDecorView(), TextView.class, views);
        for (TextView v : views) {
            if (label.equals(v.getText().toString())) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError("no view shows " + label + " in " + AppDriver.texts(activity.getWindow().getDecorView()));
    }

    @SuppressWarnings("unchecked")
    private static <V extends View> void collect(View root, Class<V> type, List<V> out) {
        if (type.isInstance(root)) {
            out.add((V) root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                collect(((ViewGroup) root).getChildAt(i), type, out);
            }
        }
    }

    /** ToastUtils shows its text in a view of its own. */
    private static String toastText() {
        View view = ShadowToast.getLatestToast().getView();
        return view == null ? ShadowToast.getTextOfLatestToast() : AppDriver.texts(view).toString().replaceAll("^\\[|\\]$", "");
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
