/*
 * Covers logging in with a password, with an SMS code for an unverified phone, and through Weibo
 * SSO, plus registering a phone and resetting its password. Each test drives the real screens by
 * typing and clicking, and reads the outcome from the activity each one starts, the latest toast
 * and the session kept by UserPrefs. AppDriver links the steps: open builds the activity a
 * captured Intent names, and waitForStart returns the next Intent an activity starts within the
 * given milliseconds. setUp clears the session first, so no test inherits a login from an earlier
 * one.
 */
package com.torvilor.weimai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.torvilor.weimai.AppDriver;
import com.torvilor.weimai.R;
import com.torvilor.weimai.util.UserPrefs;
import com.torvilor.weimai.widget.MeFirmView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Random;

/** Log in (password, SMS-checked phone), register a new phone, reset a forgotten password. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() throws Exception {
        AppDriver.backend();
        UserPrefs.clearUserSession(); // UserPrefs keeps one SharedPreferences for the JVM: start logged out
    }

    @Test
    public void loginFromTheMeTabKeepsTheSessionAndReturnsToMain() throws Exception {
        // Tab index 3 is the one hosting MeFirmView. The settle that follows lets its content load
        // before the views are searched.
        MainActivityV3 main = Robolectric.buildActivity(MainActivityV3.class).setup().get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
        AppDriver.settle(1500);
        AppDriver.drainStarts(); // drop the screens asked for before this point
        TextView name = (TextView) AppDriver.find(main.getWindow().getDecorView(), MeFirmView.class)
                .findViewById(R.id.tv_name);
        // Logged out, the name field shows the login label and works as the login button.
        assertEquals("登录", name.getText().toString());
        name.performClick();
        LoginActivityV2 login = AppDriver.open(AppDriver.waitForStart(main, 3000));

        AppDriver.type(login, R.id.phone_number, "13800000003");
        AppDriver.type(login, R.id.password, "123456");
        login.findViewById(R.id.login).performClick();

        // The 15000 ms budget covers the login request and the start of MainActivityV3 that
        // follows it.
        Intent next = AppDriver.waitForStart(login, 15000);
        assertEquals(MainActivityV3.class.getName(), next.getComponent().getClassName());
        assertTrue(UserPrefs.isLoggedIn());
        // The seeded accounts in these tests follow a pattern: a phone ending in 03 maps to user
        // 1003, 02 to 1002 and 01 to 1001.
        assertEquals("1003", UserPrefs.getUserId());
        assertTrue(UserPrefs.getUserToken().length() > 0);
    }

    @Test
    public void aSignedInUsersTokenGoesOverHttpsOnly() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream(); // the backend logs "[backend] POST https://host/path [keys] -> 200"
        // Autoflush is on, so each log line reaches the buffer as it is printed rather than when
        // the stream is closed.
        System.setOut(new PrintStream(log, true, "UTF-8"));
        try {
            AppDriver.login("13800000001");
            MainActivityV3 main = Robolectric.buildActivity(MainActivityV3.class).setup().get();
            for (int tab = 0; tab < 5; tab++) {
                ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(tab);
                AppDriver.settle(1500);
            }
            Robolectric.buildActivity(MyOrderActivity.class).setup();
            AppDriver.settle(1500);
        } finally {
            // Restoring in finally means a failing step still gives stdout back to the test
            // runner.
            System.setOut(out);
        }
        int signed = 0;
        for (String line : log.toString("UTF-8").split("\n")) {
            // Only backend request lines that carry a token key are checked, because only those
            // are signed.
            if (line.startsWith("[backend] ") && line.contains("token")) {
                signed++;
                assertTrue(line, line.contains(" https://"));
            }
        }
        // This guards against passing with nothing checked, for example if no signed request ran
        // or the log format changed.
        assertTrue(signed > 0);
    }

    @Test
    public void unverifiedPhoneLogsInAfterTheSmsCode() throws Exception {
        // Phone 13800000002 is the unverified account. Its first correct password shows the SMS
        // code row instead of logging in.
        LoginActivityV2 login = Robolectric.buildActivity(LoginActivityV2.class).setup().get();
        View codeRow = login.findViewById(R.id.validecodely);
        assertEquals(View.GONE, codeRow.getVisibility());
        AppDriver.type(login, R.id.phone_number, "13800000002");
        AppDriver.type(login, R.id.password, "123456");
        login.findViewById(R.id.login).performClick();
        AppDriver.settle(2000);
        assertEquals("the SMS code row appears", View.VISIBLE, codeRow.getVisibility());
        assertFalse(UserPrefs.isLoggedIn());

        // The code is requested first, so smsCode can return the one the backend just issued for
        // this phone.
        login.findViewById(R.id.validecodebt).performClick();
        AppDriver.settle(2000);
        AppDriver.type(login, R.id.validecodeet, AppDriver.backend().smsCode("13800000002"));
        login.findViewById(R.id.login).performClick();

        Intent next = AppDriver.waitForStart(login, 15000);
        assertEquals(MainActivityV3.class.getName(), next.getComponent().getClassName());
        assertEquals("1002", UserPrefs.getUserId());
    }

    @Test
    public void wrongPasswordOrUnknownPhoneIsRefused() throws Exception {
        LoginActivityV2 login = Robolectric.buildActivity(LoginActivityV2.class).setup().get();
        AppDriver.type(login, R.id.phone_number, "13800000001");
        AppDriver.type(login, R.id.password, "654321");
        login.findViewById(R.id.login).performClick();
        AppDriver.settle(2000);
        // The first attempt uses a known phone with the wrong password.
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());

        // The password field still holds the wrong password. Only the phone changes, so the
        // unknown-phone message is what this attempt checks.
        AppDriver.type(login, R.id.phone_number, "13700000000");
        login.findViewById(R.id.login).performClick();
        AppDriver.settle(2000);
        assertEquals("手机未注册，请先注册", ShadowToast.getTextOfLatestToast());
        assertFalse(UserPrefs.isLoggedIn());
        // A null here means neither attempt started any screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void registerANewPhoneThenResetItsPassword() throws Exception {
        // This gives an 11-digit number under 139. For example, nextInt returning 42 is padded to
        // 13900000042.
        String phone = "139" + String.format("%08d", new Random().nextInt(100000000));
        LoginActivityV2 login = Robolectric.buildActivity(LoginActivityV2.class).setup().get();
        AppDriver.type(login, R.id.phone_number, phone);
        login.findViewById(R.id.reg).performClick();
        RegisterActivity register = AppDriver.open(AppDriver.waitForStart(login, 3000));
        // The reg button passes the typed phone on to the registration screen.
        assertEquals(phone, ((EditText) register.findViewById(R.id.phone_number)).getText().toString());

        // a wrong code is refused, the code the backend sent is taken
        register.findViewById(R.id.get_passcode).performClick();
        AppDriver.settle(2000);
        AppDriver.type(register, R.id.passcode, "000000");
        AppDriver.type(register, R.id.password, "abc123");
        register.findViewById(R.id.save).performClick();
        AppDriver.settle(2000);
        assertEquals("手机验证码不正确，请重试", ShadowToast.getTextOfLatestToast());
        // Only the code is retyped. The password abc123 from the refused attempt stays in its
        // field.
        AppDriver.type(register, R.id.passcode, AppDriver.backend().smsCode(phone));
        register.findViewById(R.id.save).performClick();
        // A successful save finishes the screen and leaves the new user logged in. That user's id
        // is kept to compare after the reset.
        AppDriver.waitUntilFinishing(register);
        assertTrue(UserPrefs.isLoggedIn());
        String newId = UserPrefs.getUserId();

        // forgotten password: the login screen's "找回密码" sets a new one with a fresh SMS code
        UserPrefs.clearUserSession();
        login = Robolectric.buildActivity(LoginActivityV2.class).setup().get();
        AppDriver.type(login, R.id.phone_number, phone);
        login.findViewById(R.id.reset_password).performClick();
        RegisterActivity reset = AppDriver.open(AppDriver.waitForStart(login, 3000));
        // actionMode 1 is the reset mode. The same RegisterActivity also serves registration and
        // the phone binding (mode 2).
        assertEquals(1, reset.actionMode);
        reset.findViewById(R.id.get_passcode).performClick();
        AppDriver.settle(2000);
        AppDriver.type(reset, R.id.passcode, AppDriver.backend().smsCode(phone));
        AppDriver.type(reset, R.id.password, "xyz789");
        reset.findViewById(R.id.save).performClick();
        // After a reset, the screen sends the user back to LoginActivityV2 rather than logging in.
        Intent back = AppDriver.waitForStart(reset, 15000);
        assertEquals(LoginActivityV2.class.getName(), back.getComponent().getClassName());
        assertEquals("密码设置成功，请重新登录", ShadowToast.getTextOfLatestToast());

        // Logging in with the new password must reach the same account, which shows the reset
        // changed that user's password and created no new one.
        AppDriver.login(phone, "xyz789");
        assertEquals(newId, UserPrefs.getUserId());
    }

    @Test
    public void newWeiboAccountBindsAPhoneThenSignsInDirectly() throws Exception {
        // A random uid means the backend sees a Weibo account with no phone bound yet, which sends
        // the flow to binding.
        String weiboUid = "wb" + new Random().nextInt(100000000);
        LoginActivityV2 login = Robolectric.buildActivity(LoginActivityV2.class).setup().get();
        weiboAuthorizes(login, weiboUid);
        Intent toBind = AppDriver.waitForStart(login, 10000);
        assertEquals(RegisterActivity.class.getName(), toBind.getComponent().getClassName());
        // The bind screen is reached with action_mode 2, and its title marks it as the phone
        // binding.
        assertEquals(2, toBind.getIntExtra("action_mode", -1));
        RegisterActivity bind = AppDriver.open(toBind);
        assertEquals("绑定手机号", ((TextView) bind.findViewById(android.R.id.title)).getText().toString());

        String phone = "136" + String.format("%08d", new Random().nextInt(100000000));
        AppDriver.type(bind, R.id.phone_number, phone);
        bind.findViewById(R.id.get_passcode).performClick();
        AppDriver.settle(1500);
        AppDriver.type(bind, R.id.passcode, AppDriver.backend().smsCode(phone));
        AppDriver.type(bind, R.id.password, "wb1234");
        bind.findViewById(R.id.save).performClick();
        // Binding saves the phone and password, finishes the screen and logs in. The resulting id
        // is the one the second Weibo sign-in must reach.
        AppDriver.waitUntilFinishing(bind);
        String id = UserPrefs.getUserId();

        // next time the Weibo account alone signs in
        UserPrefs.clearUserSession();
        login = Robolectric.buildActivity(LoginActivityV2.class).setup().get();
        // The same uid a second time goes straight to MainActivityV3, because it is now bound to
        // the phone's account.
        weiboAuthorizes(login, weiboUid);
        Intent next = AppDriver.waitForStart(login, 10000);
        assertEquals(MainActivityV3.class.getName(), next.getComponent().getClassName());
        assertEquals(id, UserPrefs.getUserId());
    }

    /** "微博登录": the Weibo client's SSO screen answers with the account (as SsoHandler reads it). */
    private static void weiboAuthorizes(LoginActivityV2 login, String weiboUid) throws Exception {
        login.findViewById(R.id.weibo_login).performClick();
        // The click must start the Weibo client's SSO activity. That captured Intent is what the
        // result is delivered against.
        Intent sso = shadowOf(login).getNextStartedActivity();
        assertEquals("com.sina.weibo.SSOActivity", sso.getComponent().getClassName());
        // The reply carries uid and access_token, the extras the login screen reads from the SSO
        // result.
        Intent answer = new Intent().putExtra("uid", weiboUid).putExtra("access_token", "token-" + weiboUid);
        // receiveResult hands the reply to the login activity as if the SSO screen had returned
        // RESULT_OK.
        shadowOf(login).receiveResult(sso, Activity.RESULT_OK, answer);
    }
}
