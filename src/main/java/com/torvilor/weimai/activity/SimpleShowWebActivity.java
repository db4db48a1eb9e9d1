/*
 * Shows the page given by the "url" extra in a WebView, titled by the "title" extra or a loading
 * text. The title-bar button steps back through page history, and page script can reload the start
 * page.
 */
package com.torvilor.weimai.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;

import com.torvilor.weimai.R;
import com.torvilor.weimai.ui.BaseWebActivity;

public class SimpleShowWebActivity extends BaseWebActivity {

    private String url;

    /**
     * Exposed to page script as item.goBack. Script calls arrive off the UI thread, so the reload
     * is posted to it; the message is ignored and the start url loads again.
     */
    @JavascriptInterface
    public void goBack(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(url);
            }
        });
    }

    @Override
    protected void loadUrl(final WebView view) {
        setCurrentUrl(url);
        view.loadUrl(url);
        // Registers this activity under the name "item" for page script.
        view.addJavascriptInterface(this, "item");
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // The extras are read before super.onCreate, so url is already set if loadUrl runs during
        // it.
        url = this.getIntent().getStringExtra("url");
        String title = this.getIntent().getStringExtra("title");
        super.onCreate(savedInstanceState);
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        } else {
            titleView.setText("正在加载中");
        }
        TextView back = (TextView) findViewById(R.id.title_left_button);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Steps back in page history while possible and then refreshes the title; the
                // screen closes only when there is no history left.
                if (webView.canGoBack()) {
                    webView.goBack();
                    setPrevWebViewTitile();
                } else {
                    finish();
                }
            }
        });
    }
}
