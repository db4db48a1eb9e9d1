/*
 * Shop tool menu: one shared click listener routes each menu button to a screen or action by view
 * id. Settings, share, preview and QR read the ShopDTO passed in under "SHOPINFO" and do nothing
 * when it is missing, while the product, order, customer and partner screens open with no extras.
 * The add-item dialog is built once in onCreate and reused on every tap.
 */
package com.torvilor.weimai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.torvilor.weimai.R;
import com.torvilor.weimai.dialog.AddItemDialog;
import com.torvilor.weimai.dto.ShopDTO;
import com.torvilor.weimai.ui.BaseActivity;

public class ToolsBoxActivity extends BaseActivity {
    private ShopDTO shop;
    private AddItemDialog shopAddDialog;
    /**
     * Public and shared by all nine menu buttons; a button registered in onCreate but missing a
     * case here would simply ignore taps.
     */
    public View.OnClickListener menuClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // 管理商品
                case R.id.toolbox_manageshop:
                    Intent intent = new Intent(ToolsBoxActivity.this, ShopProductsActivity.class);
                    startActivity(intent);
                    break;
                // 订单管理
                case R.id.toolbox_order:
                    Intent intent1 = new Intent(ToolsBoxActivity.this, OrderActivity.class);
                    startActivity(intent1);
                    break;
                // 顾客管理
                case R.id.toolbox_custom:
                    Intent intent2 = new Intent(ToolsBoxActivity.this, CustomerActivity.class);
                    startActivity(intent2);
                    break;
                // 邀请合伙人
                case R.id.toolbox_parner:
                    Intent intent3 = new Intent(ToolsBoxActivity.this, InvateParnersActivity.class);
                    startActivity(intent3);
                    break;
                // 分享小店
                case R.id.toolbox_share:
                    shareShop();
                    break;
                case R.id.toolbox_addshop:
                    // shopAddDialog is assigned at the end of onCreate; taps are delivered only
                    // after onCreate returns, so it is set by then.
                    shopAddDialog.show();
                    break;
                // 预览店铺
                case R.id.toolbox_preview:
                    openPreview();
                    break;
                // 店铺二维码
                case R.id.toolbox_qr:
                    openQrCode();
                    break;
                // 设置
                case R.id.toolbox_set:
                    openShopSettings();
                    break;
            }
        }
    };

    private void openShopSettings() {
        // shop comes from the launching intent and may be null, in which case this tap does
        // nothing; the same guard applies to share, QR and preview.
        if (shop != null) {
            Intent intent = new Intent(this, ShopSetActivity.class);
            intent.putExtra("dto", shop);
            startActivity(intent);
        }
    }

    private void shareShop() {
        if (shop != null) {
            Intent intent = new Intent(this, SuccessActivityV2.class);
            intent.putExtra("shareUrl", shop.getUrl());
            intent.putExtra("itemName", shop.getName());
            String img = shop.getIcon();
            // A missing or empty icon falls back to a fixed default image URL, so the share screen
            // always receives an image.
            if (TextUtils.isEmpty(img)) {
                img = "http://static.storefront.example/icon/ic_default_person.png";
            }
            intent.putExtra("itemImg", img);
            // The share screen receives the shop's URL, name and image plus a source code of 5.
            intent.putExtra("source", 5);
            startActivity(intent);
        }
    }

    private void openQrCode() {
        if (shop != null) {
            Intent intent = new Intent(this, ShopQRCodeActivity.class);
            // The QR and preview screens get the same two extras: the shop URL under "href" and
            // the whole DTO under "shop".
            intent.putExtra("href", shop.getUrl());
            intent.putExtra("shop", shop);
            startActivity(intent);
        }
    }

    private void openPreview() {
        if (shop != null) {
            Intent intent = new Intent(this, ShopPreviewActivity.class);
            intent.putExtra("href", shop.getUrl());
            intent.putExtra("shop", shop);
            startActivity(intent);
        }
    }

    /**
     * Takes a View so it matches the click-handler signature; it only closes the screen.
     */
    public void goBack(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_tools_box);
        // Read before the listeners are set so every action sees the shop; null if the extra is
        // absent.
        shop = (ShopDTO) getIntent().getSerializableExtra("SHOPINFO");
        ((TextView) findViewById(R.id.webViewTitle)).setText(getString(R.string.title_tools_box));
        findViewById(R.id.title_left_button).setClickable(true);

        findViewById(R.id.toolbox_addshop).setOnClickListener(menuClickListener);
        findViewById(R.id.toolbox_manageshop).setOnClickListener(menuClickListener);
        findViewById(R.id.toolbox_order).setOnClickListener(menuClickListener);
        findViewById(R.id.toolbox_custom).setOnClickListener(menuClickListener);
        findViewById(R.id.toolbox_parner).setOnClickListener(menuClickListener);
        findViewById(R.id.toolbox_share).setOnClickListener(menuClickListener);
        findViewById(R.id.toolbox_preview).setOnClickListener(menuClickListener);
        findViewById(R.id.toolbox_qr).setOnClickListener(menuClickListener);
        findViewById(R.id.toolbox_set).setOnClickListener(menuClickListener);
        shopAddDialog = new AddItemDialog(this);
    }
}
