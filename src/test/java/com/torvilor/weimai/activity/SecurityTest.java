/*
 * Covers the account and security screens: registering a fresh phone, reaching SecurityActivity
 * through Settings, the real-name ID check, binding Alipay or changing it behind an SMS code, and
 * saving a Weibo id. Screens are chained by waiting for the intent each one starts
 * (AppDriver.waitForStart) and opening it as the next activity. Results are checked on screen and
 * again on a freshly built screen, which can only show what the backend kept. setUp resets the
 * backend and clears the session, so each test either registers its own phone or logs in as a
 * seeded user.
 */
package com.torvilor.weimai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.torvilor.weimai.AppDriver;
import com.torvilor.weimai.R;
import com.torvilor.weimai.util.UserPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Random;

/** Settings → 账户与安全: real-name check, binding Alipay (first time / changing it after an SMS check), Weibo. */
@RunWith(RobolectricTestRunner.class)
public class SecurityTest {

    @Before
    public void setUp() throws Exception {
        AppDriver.backend();
        // Clearing the session stops a login left by an earlier test from satisfying
        // registerNewUser's isLoggedIn check.
        UserPrefs.clearUserSession();
    }

    @Test
    public void newUserBindsAlipayAfterTheRealNameCheck() throws Exception {
        // The user is brand new, so no real name and no Alipay account are on file yet.
        String phone = registerNewUser();
        SecurityActivity security = openSecurity(phone);
        assertEquals("您的账号是：" + phone, text(security, R.id.tv_id_info));
        security.findViewById(R.id.tv_bind).performClick();
        // tv_bind leads to BindInfoActivity. The settle lets it load the account's bindings before
        // ly_ali is tapped.
        BindInfoActivity bindInfo = AppDriver.open(AppDriver.waitForStart(security, 3000));
        AppDriver.settle(1500);

        bindInfo.findViewById(R.id.ly_ali).performClick();
        Intent toIdentity = AppDriver.waitForStart(bindInfo, 3000);
        // For this fresh user, the Alipay entry starts the identity screen with source 1. Its
        // default of 0 means a missing extra fails the check.
        assertEquals(1, toIdentity.getIntExtra("source", 0));
        IdentityActivity identity = AppDriver.open(toIdentity);
        AppDriver.type(identity, R.id.income_real_name, "张三");
        AppDriver.type(identity, R.id.income_identity, "110101199003077777");
        AppDriver.type(identity, R.id.income_identity_confirm, "110101199003077777");
        // With the name and two matching 18-digit numbers filled in, the title button continues
        // straight to BindAlipayActivity.
        identity.findViewById(R.id.title_right_button).performClick();
        BindAlipayActivity alipay = AppDriver.open(AppDriver.waitForStart(identity, 3000));
        AppDriver.type(alipay, R.id.alipay_info, "zhangsan@example.com");
        alipay.findViewById(R.id.title_right_button).performClick();
        AppDriver.waitUntilFinishing(alipay);

        // A newly built screen reads its bindings from the backend. Seeing the account here shows
        // the bind was stored, not just displayed.
        BindInfoActivity again = Robolectric.buildActivity(BindInfoActivity.class).setup().get();
        AppDriver.settle(1500);
        assertEquals("zhangsan@example.com", text(again, R.id.tv_ali));
    }

    @Test
    public void realNameCheckRefusesMismatchedOrMalformedIds() throws Exception {
        String phone = registerNewUser();
        SecurityActivity security = openSecurity(phone);
        // Here the ID check is opened from its own entry on the security screen, not from the
        // Alipay flow.
        security.findViewById(R.id.tv_id_check).performClick();
        Intent toIdentity = AppDriver.waitForStart(security, 3000);
        IdentityActivity identity = AppDriver.open(toIdentity);
        AppDriver.type(identity, R.id.income_real_name, "李四");
        AppDriver.type(identity, R.id.income_identity, "110101199003071111");
        AppDriver.type(identity, R.id.income_identity_confirm, "110101199003072222");
        // Two different numbers are refused first. The assertion expects the mismatch toast, not
        // the format one.
        identity.findViewById(R.id.save).performClick();
        assertEquals("身份证号输入不一致", ShadowToast.getTextOfLatestToast());
        // Next come 13 matching digits, which the screen refuses as malformed.
        AppDriver.type(identity, R.id.income_identity, "1101011990030");
        AppDriver.type(identity, R.id.income_identity_confirm, "1101011990030");
        identity.findViewById(R.id.save).performClick();
        assertEquals("身份证号不正确", ShadowToast.getTextOfLatestToast());
        // A matching 15-digit number passes the screen's checks. The activity finishes with
        // RESULT_OK.
        AppDriver.type(identity, R.id.income_identity, "110101900307111");
        AppDriver.type(identity, R.id.income_identity_confirm, "110101900307111");
        identity.findViewById(R.id.save).performClick();
        assertTrue(identity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(identity).getResultCode());
        AppDriver.settle(1500);
        SecurityActivity again = openSecurity(phone);
        again.findViewById(R.id.tv_id_check).performClick();
        // The second visit starts nothing within 500 ms, and waitForStart returns null. The test
        // treats that as proof the backend kept the ID.
        assertEquals("the backend keeps the id: no second check", null, AppDriver.waitForStart(again, 500));
    }

    @Test
    public void changingABoundAlipayAsksForTheSmsCodeFirst() throws Exception {
        // The seeded user already has an account bound, so tapping ly_ali takes the change path,
        // not the first-time path.
        AppDriver.login("13800000001", "123456"); // has lin@example.com bound
        BindInfoActivity bindInfo = Robolectric.buildActivity(BindInfoActivity.class).setup().get();
        // Intents queued by the login and the screen start are discarded first, so waitForStart
        // sees only the one the ly_ali tap starts.
        AppDriver.drainStarts();
        AppDriver.settle(1500);
        assertEquals("lin@example.com", text(bindInfo, R.id.tv_ali));
        bindInfo.findViewById(R.id.ly_ali).performClick();
        Intent toCheck = AppDriver.waitForStart(bindInfo, 3000);
        assertEquals(BindPhoneActivity.class.getName(), toCheck.getComponent().getClassName());
        BindPhoneActivity check = AppDriver.open(toCheck);
        assertEquals("身份验证", text(check, android.R.id.title));

        // A code has to be requested before the backend can hand one back through smsCode below.
        check.findViewById(R.id.get_passcode).performClick();
        AppDriver.settle(1500);
        // A wrong code is rejected with a toast, and the screen stays open.
        AppDriver.type(check, R.id.passcode, "000000");
        check.findViewById(R.id.save).performClick();
        AppDriver.settle(1500);
        assertEquals("请填写正确的手机验证码", ShadowToast.getTextOfLatestToast());
        AppDriver.type(check, R.id.passcode, AppDriver.backend().smsCode("13800000001"));
        check.findViewById(R.id.save).performClick();
        // With the backend's real code the check passes. The 10 s wait allows for the verification
        // round trip before BindAlipayActivity starts.
        Intent next = AppDriver.waitForStart(check, 10000);
        assertEquals(BindAlipayActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void weiboIdIsSavedWithTheShop() throws Exception {
        // The weibo id is kept with the shop, so this test logs in as a seeded shop owner.
        AppDriver.login("13800000003", "123456");
        BindInfoActivity bindInfo = Robolectric.buildActivity(BindInfoActivity.class).setup().get();
        AppDriver.drainStarts();
        AppDriver.settle(1500);
        bindInfo.findViewById(R.id.ly_weibo).performClick();
        Intent toWeibo = AppDriver.waitForStart(bindInfo, 3000);
        BindThirdPartActivity weibo = AppDriver.open(toWeibo);
        weibo.onBackPressed(); // left without saving: no result to read
        // Robolectric does not pass results between activities built separately. The result the
        // back press left is handed to bindInfo by hand, before the entry is tapped a second time.
        shadowOf(bindInfo).receiveResult(toWeibo, shadowOf(weibo).getResultCode(), shadowOf(weibo).getResultIntent());
        bindInfo.findViewById(R.id.ly_weibo).performClick();
        toWeibo = AppDriver.waitForStart(bindInfo, 3000);
        weibo = AppDriver.open(toWeibo);
        // The random suffix means the final check cannot pass on a value the backend already held
        // under a fixed id.
        String weiboId = "wangjie" + new Random().nextInt(100000);
        AppDriver.type(weibo, R.id.bind_content, weiboId);
        // The screen is given a focused view, the field just filled, before the save is clicked,
        // just as a tap into the field would leave it.
        shadowOf(weibo).setCurrentFocus(weibo.findViewById(R.id.bind_content));
        weibo.findViewById(R.id.title_right_button).performClick();
        AppDriver.waitUntilFinishing(weibo);
        // The saved result is forwarded the same way. tv_weibo must show it at once, before any
        // reload.
        shadowOf(bindInfo).receiveResult(toWeibo, shadowOf(weibo).getResultCode(), shadowOf(weibo).getResultIntent());
        assertEquals(weiboId, text(bindInfo, R.id.tv_weibo));

        BindInfoActivity again = Robolectric.buildActivity(BindInfoActivity.class).setup().get();
        AppDriver.settle(1500);
        assertEquals("the backend keeps it", weiboId, text(again, R.id.tv_weibo));
    }

    /** Registers a phone of its own through the login screen's "注册"; logged in afterwards. */
    private static String registerNewUser() throws Exception {
        // Eight random digits are zero-padded after 137, so the phone is always 11 digits; for
        // example, 42 becomes 13700000042. A random phone avoids one the backend already knows.
        String phone = "137" + String.format("%08d", new Random().nextInt(100000000));
        LoginActivityV2 login = Robolectric.buildActivity(LoginActivityV2.class).setup().get();
        AppDriver.type(login, R.id.phone_number, phone);
        // The phone is typed on the login screen before reg is clicked, and the register screen
        // registers that phone.
        login.findViewById(R.id.reg).performClick();
        RegisterActivity register = AppDriver.open(AppDriver.waitForStart(login, 3000));
        // The code is requested before smsCode is read, so the backend has one issued for this
        // phone.
        register.findViewById(R.id.get_passcode).performClick();
        AppDriver.settle(1500);
        AppDriver.type(register, R.id.passcode, AppDriver.backend().smsCode(phone));
        AppDriver.type(register, R.id.password, "abc123");
        register.findViewById(R.id.save).performClick();
        // The register screen finishing is the sign that registration completed. The user must be
        // logged in afterwards.
        AppDriver.waitUntilFinishing(register);
        assertTrue(UserPrefs.isLoggedIn());
        return phone;
    }

    /** Settings, once it has the account from the backend → 账户与安全. */
    private static SecurityActivity openSecurity(String phone) throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        AppDriver.drainStarts();
        // Settings fills tv_phone after the account arrives from the backend. This polls every 100
        // ms for up to 10 seconds until the phone shows. Past the deadline it continues anyway,
        // and later assertions catch the problem.
        long deadline = System.currentTimeMillis() + 10000;
        while (!phone.equals(text(settings, R.id.tv_phone)) && System.currentTimeMillis() < deadline) {
            AppDriver.settle(100);
        }
        settings.findViewById(R.id.ly_account).performClick();
        return AppDriver.open(AppDriver.waitForStart(settings, 3000));
    }

    /**
     * Used only on TextView ids. Any other kind of view would throw a ClassCastException here.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
