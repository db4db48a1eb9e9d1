/*
 * Settings screen. At creation it loads the user and the shop in the background, using the stored
 * user id and token, and shows the phone number once the user arrives. Its entries open account
 * info, account security, message settings and about pages. Logout clears local credentials,
 * leaves the push channel, broadcasts a logout action and opens the login screen.
 */
package com.torvilor.weimai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.PushService;
import com.torvilor.weimai.R;
import com.torvilor.weimai.app.MessageHandler;
import com.torvilor.weimai.dto.ShopDTO;
import com.torvilor.weimai.dto.UserDTO;
import com.torvilor.weimai.service.IncomeService;
import com.torvilor.weimai.service.ShopService;
import com.torvilor.weimai.util.AppUtils;
import com.torvilor.weimai.util.UserPrefs;
import com.torvilor.weimai.widget.swipe.app.SwipeBackActivity;

public class SettingsActivity extends SwipeBackActivity implements View.OnClickListener {

    /**
     * Both stay null until their background loads return. The account entry checks them before
     * opening SecurityActivity.
     */
    private UserDTO user;
    private ShopDTO shop;

    private TextView phoneText;

    /**
     * The response object is cast to UserDTO and, when present, its phone number is shown. Errors
     * are ignored, so on failure the phone field stays unchanged.
     */
    private void loadUserInfo() {
        IncomeService.getBankCard(new MessageHandler() {
            @Override
            public void onMessageReceived(Message msg) {
                user = (UserDTO) msg.obj;

                if (user != null) {
                    phoneText.setText(user.getPhoneNumber());
                }
            }

            @Override
            public void onMessageError(Message msg) {

            }
        }, UserPrefs.getUserId(), UserPrefs.getUserToken());
    }

    /**
     * Only stores the shop for the account entry. A null result or an error leaves shop null.
     */
    private void loadShopInfo() {
        ShopService.getShopInfo(new MessageHandler() {
            @Override
            public void onMessageReceived(Message msg) {
                shop = (ShopDTO) msg.obj;
                if (shop == null) {
                }
            }

            @Override
            public void onMessageError(Message msg) {

            }
        }, UserPrefs.getUserId(), UserPrefs.getUserToken());
    }

    /**
     * Local session data is cleared before the push and broadcast steps, so any receiver of the
     * logout action already finds no session.
     */
    public void logout() {
        UserPrefs.clearUserSession();
        UserPrefs.clearPlatSinaCredentials();

        // Unsubscribes from the "PUBLIC" push channel, and the current installation is then saved
        // in the background, so the change is sent to the push service without blocking.
        PushService.unsubscribe(AppUtils.getContext(), "PUBLIC");

        AVInstallation currentInstallation = AVInstallation.getCurrentInstallation();

        currentInstallation.saveInBackground();

        // 发送广播
        Intent i = new Intent();
        i.setAction("com.torvilor.weimai.action.logout");
        this.sendBroadcast(i);

        // 跳转到登录界面
        i.setClass(this, LoginActivityV2.class);
        startActivity(i);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_info:
                // Account info opens only when AppUtils.checkLogin passes.
                if (AppUtils.checkLogin(this)) {
                    startActivity(new Intent(this, AccountInfoActivity.class));
                }
                break;
            case R.id.ly_account: {
                // The account screen needs at least one of user or shop to have loaded. Before
                // both loads finish, the tap does nothing.
                if (user != null || shop != null) {
                    Intent intent = new Intent(this, SecurityActivity.class);
                    intent.putExtra("user_info", user);
                    intent.putExtra("shop_info", shop);
                    startActivity(intent);
                }
            }
            break;
            case R.id.tv_msg_setting:
                startActivity(new Intent(this, MessageSettingActivity.class));
                break;
            case R.id.tv_about:
                startActivity(new Intent(this, AboutUsActivity.class));
                break;
            case R.id.tv_quit: {
                logout();
            }
            break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_settings);
        setTitleText(getString(R.string.settings));
        phoneText = (TextView) findViewById(R.id.tv_phone);
        TextView quitButton = (TextView) findViewById(R.id.tv_quit);
        // The quit entry is shown only to a logged-in user.
        quitButton.setVisibility(UserPrefs.isLoggedIn() ? View.VISIBLE : View.GONE);

        findViewById(R.id.tv_info).setOnClickListener(this);
        findViewById(R.id.ly_account).setOnClickListener(this);
        findViewById(R.id.tv_msg_setting).setOnClickListener(this);
        findViewById(R.id.tv_about).setOnClickListener(this);

        findViewById(R.id.tv_quit).setOnClickListener(this);
        // Both loads start after phoneText is found, because the user callback writes into it.
        loadUserInfo();
        loadShopInfo();
    }
}
