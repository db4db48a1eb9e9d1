/*
 * Hosts a web page of merchant listings and lets that page drive native screens. loadUrl stores
 * and loads the merchants address and registers the activity as the page's JavaScript bridge. The
 * page's open and share calls each start a new activity carrying the values the page passed. The
 * title bar's left button steps back through the web view's history before it closes the activity.
 */
package com.torvilor.weimai.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;

import com.torvilor.weimai.R;
import com.torvilor.weimai.ui.BaseWebActivity;
import com.torvilor.weimai.util.AppUtils;

@SuppressLint({"SetJavaScriptEnabled","JavascriptInterface","NewApi"})
public class MarketActivityV2 extends BaseWebActivity {
    @Override
    protected void loadUrl(WebView webView) {
        // The address is also stored through setCurrentUrl before loading, so the base class holds
        // the page this activity started on.
        setCurrentUrl(AppUtils.getMerchantsUrl());
        webView.loadUrl(AppUtils.getMerchantsUrl());
        // exposes open() and share() to the page as "item"
        webView.addJavascriptInterface(this, "item");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleText.setText("批发市场");
        TextView leftBtn = (TextView) findViewById(R.id.title_left_button);
        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mainWebView.canGoBack()) {
                    mainWebView.goBack();
                    // After stepping back, the title is refreshed to match the page now shown.
                    setPrevWebViewTitile();
                } else {
                    finish();
                }
            }
        });
    }

    @JavascriptInterface
    public void open(String jsonString) {
        Intent intent = new Intent(MarketActivityV2.this, ItemWebActivity.class);
        // The page's argument is forwarded untouched as the "url" extra, whatever its contents.
        intent.putExtra("url", jsonString);
        startActivity(intent);
    }

    @JavascriptInterface
    public void share(int source, String itemId, String itemName, String itemImg, String itemPrice, String commission, String url) {
        Intent intent = new Intent(MarketActivityV2.this, SuccessActivityV2.class);
        intent.putExtra("itemId", itemId);
        intent.putExtra("itemImg", itemImg);
        intent.putExtra("itemName", itemName);
        intent.putExtra("itemPrice", itemPrice);
        intent.putExtra("commission", commission);
        intent.putExtra("url", url);
        // type is fixed at 2 for every share from this screen. source is copied only when it is 1,
        // 2 or 3, so any other value leaves that extra unset and the receiving activity falls back
        // to its own default.
        intent.putExtra("type", 2);
        switch (source) {
            case 1:
                intent.putExtra("source", 1);
                break;
            case 2:
                intent.putExtra("source", 2);
                break;
            case 3:
                intent.putExtra("source", 3);
                break;
        }
        startActivity(intent);
    }
}
