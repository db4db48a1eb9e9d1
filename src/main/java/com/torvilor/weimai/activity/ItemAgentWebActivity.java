/*
 * Shows a web page inside BaseWebActivity and exposes this activity to that page's JavaScript
 * under the name "item". onCreate picks the page URL from the launching intent's "type" extra, and
 * loadUrl later loads it and registers the bridge. The page then calls back into goBack, remove,
 * share and showCallDialog. Calls that touch the WebView or the dialog are posted to the UI
 * thread, because JavaScript bridge methods run on a WebView background thread. showCallDialog
 * stores the number that the contact dialog's call, SMS and copy buttons read later.
 */
package com.torvilor.weimai.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;

import com.torvilor.weimai.R;
import com.torvilor.weimai.ui.BaseWebActivity;
import com.torvilor.weimai.util.AppUtils;
import com.torvilor.weimai.util.UserPrefs;

import org.apache.commons.lang3.StringUtils;

@SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface", "NewApi"})
public class ItemAgentWebActivity extends BaseWebActivity {

    // Entry type codes read from the "type" extra. Only APPLY and RECRUIT choose a URL in
    // onCreate, and any other value finishes the activity.
    public static final int APPLY = 1;
    public static final int RECRUIT = 2;
    public static final int SELL = 3;
    public static final int ADD = 4;
    public static final int SHOP = 5;

    private String webUrl;
    private int entryType;
    private String source;

    @JavascriptInterface
    public void goBack(String merchantId) {
        // The user id and token go after the "#", so they sit in the URL fragment rather than the
        // query string.
        final String url = "https://mall.shop.example/wholesale/merchant#?mid="
                + merchantId + "&uid=" + UserPrefs.getUserId() + "&token="
                + UserPrefs.getUserToken() + "&from=android";
        // WebView.loadUrl must run on the UI thread, but this bridge method is called on a
        // background thread.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(url);
            }
        });
    }

    @JavascriptInterface
    public void remove(String id) {
        Intent i = new Intent();
        i.putExtra("id", id);
        // Returns result code 1005 with the removed id to the caller, then closes this screen.
        setResult(1005, i);
        finish();
    }

    @JavascriptInterface
    public void share(int sourceType, String itemId, String itemName, String itemImg, String itemPrice, String commission, String shareUrl) {
        Intent intent = new Intent(ItemAgentWebActivity.this,
                SuccessActivityV2.class);
        intent.putExtra("itemId", itemId);
        intent.putExtra("itemImg", itemImg);
        intent.putExtra("itemName", itemName);
        intent.putExtra("itemPrice", itemPrice);
        intent.putExtra("commission", commission);
        intent.putExtra("shareUrl", shareUrl);
        intent.putExtra("type", 2);

        // Only source types 1 to 3 set the "source" extra. For any other value, for example 0, the
        // extra is absent and the receiver falls back to its own default.
        switch (sourceType) {
            case 1:
                intent.putExtra("source", 1);

                break;

            case 2:
                intent.putExtra("source", 2);
                break;

            case 3:
                intent.putExtra("source", 3);
                break;

            default:
                break;
        }
        startActivity(intent);

    }

    @Override
    protected void loadUrl(WebView view) {
        // A null or empty URL closes the screen instead of loading. This happens when onCreate saw
        // an unknown type or the URL extra was missing.
        if (StringUtils.isEmpty(webUrl)) {
            finish();
        } else {
            view.loadUrl(webUrl);
            // From here the page's scripts can reach the @JavascriptInterface methods as
            // window.item.
            view.addJavascriptInterface(this, "item");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A missing "type" extra gives 0, which reaches the default branch below.
        entryType = getIntent().getIntExtra("type", 0);
        source = getIntent().getStringExtra("source");
        switch (entryType) {
            case APPLY:
                webUrl = getIntent().getStringExtra("product_url");
                break;

            case RECRUIT:
                webUrl = getIntent().getStringExtra("order_url");
                break;

            default:
                // finish() does not stop onCreate. The rest of setup still runs, webUrl stays
                // null, and loadUrl finishes again.
                finish();
                break;
        }

        super.onCreate(savedInstanceState);
        TextView right = (TextView) this
                .findViewById(R.id.title_right_button);
        // 1 is APPLY, so only product entries show the labelled preview button.
        if(entryType == 1) {
            right.setText("预览");
            right.setVisibility(View.VISIBLE);
        }
        findViewById(R.id.title_left_button).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // When opened from the market, going back reopens the market tab before
                        // this screen closes.
                        if("市场".equals(source)){
                            Intent intent = new Intent(ItemAgentWebActivity.this, MarketActivityV2.class);
                            intent.putExtra("tab", "市场");
                            startActivity(intent);
                        }
                        finish();
                    }
                });
        right.setOnClickListener(new View.OnClickListener() {
            private void openPreview(){
                String previewUrl = getIntent().getStringExtra("preview_url");
                // With no preview_url extra, tapping the button does nothing.
                if(!TextUtils.isEmpty(previewUrl)) {
                    Intent intent = new Intent(ItemAgentWebActivity.this, ItemWebActivity.class);
                    intent.putExtra("url", previewUrl);
                    startActivity(intent);
                }
            }
            @Override
            public void onClick(View v) {
                openPreview();
            }
        });

        // The contact dialog is built once, anchored to the bottom at full width, and reused by
        // every showCallDialog call.
        contactDialog = new Dialog(this, R.style.DefaultDialogTheme);
        contactDialog.setContentView(R.layout.view_dialog_contact);
        contactDialog.getWindow().setWindowAnimations(R.style.MenuAnimation);
        contactDialog.getWindow().setGravity(Gravity.BOTTOM);
        contactDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        contactDialog.findViewById(R.id.call).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Uses the number from the latest showCallDialog call. ACTION_DIAL only fills in
                // the dialer and does not place the call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri
                        .parse("tel:" + phoneNumber));
                startActivity(intent);
                contactDialog.dismiss();
            }
        });
        contactDialog.findViewById(R.id.sms).setVisibility(View.VISIBLE);
        contactDialog.findViewById(R.id.sms).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppUtils.sendSms(ItemAgentWebActivity.this, phoneNumber, "");
                contactDialog.dismiss();
            }
        });
        contactDialog.findViewById(R.id.copy).setOnClickListener(
                new View.OnClickListener() {

                    @SuppressWarnings("deprecation")
                    @Override
                    public void onClick(View v) {
                        // Below Honeycomb only the older android.text ClipboardManager exists.
                        // Newer versions set a plain-text ClipData instead.
                        if (AppUtils.getSdkVersion() < Build.VERSION_CODES.HONEYCOMB) {
                            ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                            cmb.setText(phoneNumber);
                        } else {
                            android.content.ClipboardManager cmb = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                            cmb.setPrimaryClip(ClipData.newPlainText(
                                    "phoneNomber", phoneNumber));
                        }
                        contactDialog.dismiss();
                    }
                });
        contactDialog.findViewById(R.id.cancel).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        contactDialog.dismiss();
                    }
                });

    }

    // Null until the page calls showCallDialog, and overwritten by each later call.
    private String phoneNumber;

    private Dialog contactDialog;

    @JavascriptInterface
    public void showCallDialog(String phoneNumber) {
        // The number is stored before show is posted, so the dialog's buttons see the value from
        // this call.
        this.phoneNumber = phoneNumber;
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                contactDialog.show();
            }
        });

    }

}
