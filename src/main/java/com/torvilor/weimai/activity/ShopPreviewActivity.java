/*
 * Opens the shop's web page from the "href" extra in the base web screen. When a ShopDTO is
 * supplied, it also adds a share button to the title bar, which opens the share screen with the
 * shop's URL, name and icon.
 */
package com.torvilor.weimai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.torvilor.weimai.R;
import com.torvilor.weimai.dto.ShopDTO;
import com.torvilor.weimai.ui.BaseWebActivity;

/**
 * 预览我的店铺（店铺网页 "href"），右上角分享店铺
 */
public class ShopPreviewActivity extends BaseWebActivity {

    private String url;
    private ShopDTO shop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both extras are read before super.onCreate, so url and shop are already set when any
        // base-class setup runs.
        url = getIntent().getStringExtra("href");
        shop = (ShopDTO) getIntent().getSerializableExtra("shop");
        super.onCreate(savedInstanceState);
        // The title falls back to 店铺预览 when there is no shop or it has no name.
        titleView.setText(shop != null && !TextUtils.isEmpty(shop.getName()) ? shop.getName() : "店铺预览");
        if (shop != null) {
            TextView shareButton = (TextView) findViewById(R.id.title_right_button);
            shareButton.setText("分享");
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareShop();
                }
            });
        }
    }

    @Override
    protected void loadUrl(WebView view) {
        // An empty href closes the screen instead of loading a page.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        setUrl(url);
        view.loadUrl(url);
    }

    @Override
    public void setWebViewTitile(String title) {
        // 标题固定为店铺名
    }

    /**
     * Reached only when shop is non-null, because the listener is attached only then. An empty
     * icon is replaced with a default image URL.
     */
    private void shareShop() {
        Intent intent = new Intent(this, SuccessActivityV2.class);
        intent.putExtra("shareUrl", shop.getUrl());
        intent.putExtra("itemName", shop.getName());
        intent.putExtra("itemImg", TextUtils.isEmpty(shop.getIcon())
                ? "http://static.storefront.example/icon/ic_default_person.png" : shop.getIcon());
        intent.putExtra("source", 5);
        startActivity(intent);
    }
}
