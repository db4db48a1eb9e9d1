package com.torvilor.weimai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.torvilor.weimai.AppDriver;
import com.torvilor.weimai.R;
import com.torvilor.weimai.util.UserPrefs;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/** J32: the shop owner sees who invited them and whom they invited, and asks to become the inviter's agent. */
@RunWith(RobolectricTestRunner.class)
public class PartnersTest {

    @Before
    public void setUp() throws Exception {
        AppDriver.backend();
        UserPrefs.clearUserSession();
    }

    @Test
    public void j32_seeMyInviterAndMyInviteesAndBecomeAnAgent() throws Exception {
        String invitee = registerUser("13800000001");
        login("13800000001");

        InvateParnersActivity parners = Robolectric.buildActivity(InvateParnersActivity.class).setup().get();
        AppDriver.settle(1000);
        assertEquals("1", ((TextView) parners.findViewById(R.id.my_invate_content)).getText().toString());
        assertTrue(Integer.parseInt(((TextView) parners.findViewById(R.id.my_parner_content)).getText().toString()) >= 1);

        parners.findViewById(R.id.ly_parner_content).performClick();
        Intent toList = shadowOf(parners).getNextStartedActivity();
        assertEquals(2, toList.getIntExtra("type", 0));
        InvateListActivity list = AppDriver.open(toList);
        AppDriver.settle(1000);
        List<String> texts = AppDriver.texts(list.findViewById(R.id.lst_feed));
        assertTrue(texts.toString(), texts.contains("用户" + invitee.substring(7)));

        list.findViewById(R.id.divider_invator).performClick();
        AppDriver.settle(1000);
        View proxy = list.findViewById(R.id.lst_feed).findViewById(R.id.onekey_proxy);
        assertTrue(AppDriver.texts(list.findViewById(R.id.lst_feed)).contains("王姐精选"));
        proxy.performClick();
        AppDriver.settle(1000);
        assertEquals("一键代理成功", lastToast());
    }

    @Test
    public void withoutAnInviterTheListIsEmpty() throws Exception {
        login(registerUser(""));
        Intent intent = new Intent().putExtra("type", 1);
        InvateListActivity list = Robolectric.buildActivity(InvateListActivity.class, intent).setup().get();
        AppDriver.settle(1000);
        assertEquals(View.VISIBLE, list.findViewById(R.id.comment_empty).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.lst_feed).getVisibility());
    }

    private static void login(String phone) throws Exception {
        AppDriver.login(phone, "123456");
        AppDriver.settle(500);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            continue;
        }
    }

    /** Registers a user over HTTP with an invitation code (SMS code from the stand-in); returns the phone. */
    private static String registerUser(String inviteCode) throws Exception {
        String phone = "137" + String.format("%08d", (System.nanoTime() / 1000) % 100000000L);
        call("/client/sso/sendcodenew", "mobilenum", phone);
        call("/client/user/register", "mobilenum", phone, "passcode", AppDriver.backend().smsCode(phone),
                "password", "123456", "invite_code", inviteCode);
        return phone;
    }

    private static JSONObject call(String path, String... kv) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1" + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(body.toString().getBytes("UTF-8"));
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return new JSONObject(out.toString("UTF-8"));
    }

    private static String lastToast() {
        Toast t = ShadowToast.getLatestToast();
        TextView text = t == null ? null : (TextView) t.getView().findViewById(R.id.tv_pp_txt);
        return text != null ? text.getText().toString() : ShadowToast.getTextOfLatestToast();
    }
}
