/*
 * Covers the invitation screens. InvateParnersActivity counts the user's inviter and invitees, and
 * InvateListActivity shows one side or the other according to its type extra, where 2 gives the
 * invitees and 1 the inviter. The onekey_proxy button on the inviter's row asks to stock the
 * inviter's products. registerUser creates a new account over the backend's HTTP API with a chosen
 * invite code, so each test decides who the inviter is. Outcomes are read from screen texts,
 * toasts and the shop product list.
 */
package com.torvilor.weimai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.torvilor.weimai.AppDriver;
import com.torvilor.weimai.R;
import com.torvilor.weimai.util.UserPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** The shop owner sees who invited them and whom they invited, and asks to become the inviter's agent. */
@RunWith(RobolectricTestRunner.class)
public class PartnersTest {

    @Before
    public void setUp() throws Exception {
        AppDriver.backend();
        UserPrefs.clearUserSession();
    }

    @Test
    public void seeMyInviterAndMyInviteesAndBecomeAnAgent() throws Exception {
        // The new user's invite code is the phone of the account logged in next, making that
        // account the inviter whose partners are shown.
        String invitee = registerUser("13800000001");
        AppDriver.login("13800000001");

        InvateParnersActivity parners = Robolectric.buildActivity(InvateParnersActivity.class).setup().get();
        AppDriver.settle(1000);
        assertEquals("1", ((TextView) parners.findViewById(R.id.my_invate_content)).getText().toString());
        // The invitee count is checked as at least 1 rather than exactly 1, since any other
        // account registered with this code also counts.
        assertTrue(Integer.parseInt(((TextView) parners.findViewById(R.id.my_parner_content)).getText().toString()) >= 1);

        parners.findViewById(R.id.ly_parner_content).performClick();
        // Tapping the partner row opens the list with type 2, the invitee side.
        Intent toList = shadowOf(parners).getNextStartedActivity();
        assertEquals(2, toList.getIntExtra("type", 0));
        InvateListActivity list = AppDriver.open(toList);
        AppDriver.settle(1000);
        List<String> texts = AppDriver.texts(list.findViewById(R.id.lst_feed));
        // An invitee is listed as '用户' plus its phone from index 7 on, which for the 11-character
        // phones made by registerUser is the last four digits.
        assertTrue(texts.toString(), texts.contains("用户" + invitee.substring(7)));

        // Switching to the inviter side shows the inviter's shop name and its onekey_proxy button.
        list.findViewById(R.id.divider_invator).performClick();
        AppDriver.settle(1000);
        View proxy = list.findViewById(R.id.lst_feed).findViewById(R.id.onekey_proxy);
        assertTrue(AppDriver.texts(list.findViewById(R.id.lst_feed)).contains("王姐精选"));
        proxy.performClick();
        AppDriver.settle(1000);
        assertEquals("一键代理成功", AppDriver.toastText());
    }

    @Test
    public void oneKeyProxyStocksTheInvitersProductsOnceTheInviteeHasAShop() throws Exception {
        AppDriver.login(registerUser("13800000003"));
        Intent intent = new Intent().putExtra("type", 1);
        InvateListActivity list = Robolectric.buildActivity(InvateListActivity.class, intent).setup().get();
        AppDriver.settle(1000);
        View proxy = list.findViewById(R.id.lst_feed).findViewById(R.id.onekey_proxy);
        proxy.performClick();
        AppDriver.settle(1000);
        // The new user has no shop yet, so the proxy request is refused with a prompt to open one
        // first.
        assertEquals("请先开店", AppDriver.toastText());

        // Creating a shop through the API is enough to make the same button succeed on the next
        // click.
        AppDriver.callAsUser("/client/shop/save", "shopname", "小周的店");
        proxy.performClick();
        AppDriver.settle(1000);
        assertEquals("一键代理成功", AppDriver.toastText());
        ShopProductsActivity products = Robolectric.buildActivity(ShopProductsActivity.class).setup().get();
        AppDriver.settle(1500);
        List<String> titles = AppDriver.shopProductTitles(products);
        // containsAll lets the shop hold other products besides the two expected from the inviter.
        assertTrue(titles.toString(), titles.containsAll(Arrays.asList("纯棉圆领短袖T恤", "碎花雪纺连衣裙")));
    }

    @Test
    public void withoutAnInviterTheListIsEmpty() throws Exception {
        // An empty invite code gives a user without an inviter, so the type 1 list shows
        // comment_empty and hides lst_feed.
        AppDriver.login(registerUser(""));
        Intent intent = new Intent().putExtra("type", 1);
        InvateListActivity list = Robolectric.buildActivity(InvateListActivity.class, intent).setup().get();
        AppDriver.settle(1000);
        assertEquals(View.VISIBLE, list.findViewById(R.id.comment_empty).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.lst_feed).getVisibility());
    }

    /** Registers a user over HTTP with an invitation code (SMS code from the stand-in); returns the phone. */
    private static String registerUser(String inviteCode) throws Exception {
        // The phone is '137' plus eight zero-padded digits of the microsecond clock modulo 10^8;
        // for example, nanoTime 1234567890123 gives 1234567890, then 34567890, then phone
        // 13734567890.
        String phone = "137" + String.format("%08d", (System.nanoTime() / 1000) % 100000000L);
        // The code must be sent before registering, so the backend has one to return through
        // smsCode.
        AppDriver.call("/client/sso/sendcodenew", "mobilenum", phone);
        AppDriver.call("/client/user/register", "mobilenum", phone, "passcode", AppDriver.backend().smsCode(phone),
                "password", "123456", "invite_code", inviteCode);
        return phone;
    }
}
