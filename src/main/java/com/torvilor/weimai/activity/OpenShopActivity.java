/*
 * Decides between entering an existing shop and opening a new one. The form and the enter button
 * both start hidden. ShopService.getShopInfo then reveals the enter button when the returned shop
 * has a name, and reveals the form otherwise or on a shown error. openShop checks the name, blocks
 * repeat taps with submitting and sends the form through ShopService.addShop. Success and the
 * enter button both go to MainActivityV3 on its shop tab and close this screen.
 */
package com.torvilor.weimai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torvilor.weimai.R;
import com.torvilor.weimai.app.MessageHandler;
import com.torvilor.weimai.dto.ShopDTO;
import com.torvilor.weimai.service.ShopService;
import com.torvilor.weimai.util.ToastUtils;
import com.torvilor.weimai.util.UserPrefs;
import com.torvilor.weimai.widget.swipe.app.SwipeBackActivity;

/**
 * 我要开店：已有店铺时进入店铺，否则填写店铺名称、简介、电话开通店铺
 */
public class OpenShopActivity extends SwipeBackActivity {

    /**
     * Must equal MainActivityV3's shop tab index, which that activity reads from the
     * directTabIndex extra.
     */
    private static final int TAB_SHOP = 4;

    private TextView statusText;
    private EditText nameInput;
    private EditText sloganInput;
    private EditText hotlineInput;
    private TextView openButton;
    private TextView enterButton;
    private boolean submitting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_open_shop);
        statusText = (TextView) findViewById(R.id.open_shop_status);
        nameInput = (EditText) findViewById(R.id.open_shop_name);
        sloganInput = (EditText) findViewById(R.id.open_shop_slogan);
        hotlineInput = (EditText) findViewById(R.id.open_shop_hotline);
        openButton = (TextView) findViewById(R.id.open_shop_commit);
        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openShop();
            }
        });
        enterButton = (TextView) findViewById(R.id.open_shop_enter);
        enterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterShop();
            }
        });
        setTitleText("我要开店");
        showBackButton();
        // Both actions stay hidden until the shop lookup answers, so neither can be taken before
        // the state is known.
        showForm(false);
        enterButton.setVisibility(View.GONE);

        ShopService.getShopInfo(new MessageHandler() {
            @Override
            public void onMessageReceived(Message msg) {
                ShopDTO shop = (ShopDTO) msg.obj;
                // A result arriving after the user has left is dropped before any view is touched.
                if (isFinishing()) {
                    return;
                }
                // A shop with a null or empty name counts as no shop.
                if (shop != null && !TextUtils.isEmpty(shop.getName())) {
                    statusText.setText("您已经开通了店铺「" + shop.getName() + "」");
                    enterButton.setVisibility(View.VISIBLE);
                } else {
                    statusText.setText("开通店铺，分享商品赚取佣金");
                    showForm(true);
                }
            }

            @Override
            public void onMessageError(Message msg) {
                // The form appears on error only when shouldShowError allows it; otherwise both
                // actions stay hidden.
                if (!isFinishing() && shouldShowError(OpenShopActivity.this, msg)) {
                    statusText.setText("开通店铺，分享商品赚取佣金");
                    showForm(true);
                }
            }
        }, UserPrefs.getUserId(), UserPrefs.getUserToken());
    }

    private void showForm(boolean show) {
        int visibility = show ? View.VISIBLE : View.GONE;
        nameInput.setVisibility(visibility);
        sloganInput.setVisibility(visibility);
        hotlineInput.setVisibility(visibility);
        openButton.setVisibility(visibility);
    }

    private void openShop() {
        String name = nameInput.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastUtils.showToast(this, "请输入店铺名称");
            return;
        }
        // submitting is never cleared after success because enterShop closes the screen; only
        // failure resets it.
        if (submitting) {
            return;
        }
        submitting = true;
        ShopService.addShop(new MessageHandler() {
            @Override
            public void onMessageReceived(Message msg) {
                ToastUtils.showToast(OpenShopActivity.this, "开店成功");
                enterShop();
            }

            @Override
            public void onMessageError(Message msg) {
                submitting = false;
                if (!isFinishing() && shouldShowError(OpenShopActivity.this, msg)) {
                    ToastUtils.showToast(OpenShopActivity.this, "开店失败，请稍后重试");
                }
            }
        }, UserPrefs.getUserId(), UserPrefs.getUserToken(), name, null, null,
                sloganInput.getText().toString().trim(), hotlineInput.getText().toString().trim(), null);
    }

    private void enterShop() {
        Intent intent = new Intent(this, MainActivityV3.class);
        // MainActivityV3.openTarget reads this extra and selects the shop tab.
        intent.putExtra("directTabIndex", TAB_SHOP);
        startActivity(intent);
        // Closing this screen keeps the back button from returning to the open-shop form.
        finish();
    }
}
