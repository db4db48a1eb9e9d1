/*
 * Web page for a group-buy order, with a share button and a two-button bottom bar. initContentView
 * reads the OrderMessage and an optional title from the intent, picks a heading from the message
 * type, then reads the heading back and sets the bottom buttons' visibility and labels from it.
 * onClick later dispatches the invite button by comparing its label with the same string
 * resources, so the labels set there decide what that button does. Sharing builds a dialog from
 * the intent URL and order fields, and activity results are forwarded to the dialog's SSO handler.
 */
package com.torvilor.weimai.activity;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.torvilor.weimai.R;
import com.torvilor.weimai.dialog.ShareSelectDialog;
import com.torvilor.weimai.dto.v4.OrderMessage;

import org.apache.commons.lang3.StringUtils;
import com.torvilor.weimai.ui.BaseWebActivity;

public class TuanWebActivity extends BaseWebActivity implements View.OnClickListener {
    private TextView moreTuanView;
    private TextView inviteView;
    private WebView webView;
    private String title;
    private OrderMessage orderMessage;
    public ShareSelectDialog shareDialog;

    /**
     * Does nothing with the passed URL; the heading comes only from initContentView.
     */
    @Override
    protected void setTitleText(String url) {

    }

    private void openMainActivity() {
        Intent intent = new Intent(this, MainActivityV3.class);
        // Opens the main screen with directTabIndex 0.
        intent.putExtra("directTabIndex", 0);
        startActivity(intent);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {

    }

    private void showShareDialog() {
        // Needs both an order and a non-empty "url" extra; otherwise the share tap does nothing.
        if (orderMessage != null) {
            String url = getIntent().getStringExtra("url");
            if (!StringUtils.isEmpty(url)) {
                // Only the user_type query value changes, for example "...&user_type=1" becomes
                // "...&user_type=0"; other parameters are kept.
                url = url.replace("user_type=1", "user_type=0");
                shareDialog = new ShareSelectDialog(this, //
                        url, //
                        "超级便宜！我用【" + orderMessage.getGroupon_price() + "元】买了\"" + orderMessage.getProduct_title() + "\"", //
                        "【还差" + (StringUtils.isEmpty(orderMessage.getGroupon_need_amount()) ? 0 : orderMessage.getGroupon_need_amount()) + "人】即可拥有\"" + orderMessage.getProduct_title() + "\"", //
                        orderMessage.getImg(), 0L, "喊好友参团");
                shareDialog.show();
            }
        }
    }

    @Override
    public void initContentView() {
        orderMessage = (OrderMessage) getIntent().getSerializableExtra("ORDER");
        title = getIntent().getStringExtra("TITLE");
        setContentView(R.layout.act_group_web);
        webView = (WebView) findViewById(R.id.webView);
        // Default heading, replaced by the TITLE extra if present and then by a type-specific
        // heading below.
        showTitle("团购专区");
        if (StringUtils.isNotEmpty(title)) {
            showTitle(title);
        }
        findViewById(R.id.title_left_button).setOnClickListener(this);
        findViewById(R.id.title_right_button).setOnClickListener(this);
        findViewById(R.id.bottom_bar).setVisibility(View.VISIBLE);
        moreTuanView = (TextView) findViewById(R.id.morepintuan);
        inviteView = (TextView) findViewById(R.id.invate_add);
        moreTuanView.setOnClickListener(this);
        inviteView.setOnClickListener(this);
        // The type is compared after subtracting 1: a type of 5 gives 4 and the "group opened"
        // heading, 6 gives the "joined" heading, 8 gives "failed", and 9 or 10 give "succeeded";
        // other types keep the earlier heading.
        if (orderMessage.getMesage_type() - 1 == 4) {
            showTitle("开团成功");
        } else if (orderMessage.getMesage_type() - 1 == 5) {
            showTitle("参团成功");
        } else if (orderMessage.getMesage_type() - 1 == 7) {
            showTitle("拼团失败");
        } else if (orderMessage.getMesage_type() - 1 == 8 || orderMessage.getMesage_type() - 1 == 9) {
            showTitle("拼团成功");
        }
        // Reads the heading back so the bottom bar follows whichever heading was finally shown; a
        // heading matching none of the four branches leaves the buttons as the layout defines
        // them.
        String title = ((TextView) findViewById(android.R.id.title)).getText().toString();
        if(title.equals("参团成功")){
            moreTuanView.setVisibility(View.VISIBLE);
            inviteView.setVisibility(View.VISIBLE);
            moreTuanView.setText(getString(R.string.tuan_web_bottom_moretuan));
            inviteView.setText(getString(R.string.tuan_web_bottom_invate));
        }else if(title.equals("拼团成功") || title.equals("拼团失败")){
            // For the success and failure headings only one button remains, labelled to browse
            // more groups.
            moreTuanView.setVisibility(View.GONE);
            inviteView.setVisibility(View.VISIBLE);
            inviteView.setText(getString(R.string.tuan_web_bottom_moretuan));
        }else if(title.equals("开团成功")){
            moreTuanView.setVisibility(View.VISIBLE);
            inviteView.setVisibility(View.VISIBLE);
            moreTuanView.setText(getString(R.string.tuan_web_bottom_moretuan));
            inviteView.setText(getString(R.string.tuan_web_bottom_createtuan));
        }
    }

    @Override
    protected WebView getWebView() {
        return webView;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each link in the chain can be null (no dialog yet, no adapter, or no SSO handler), and
        // the result is forwarded only when all of them exist.
        if (shareDialog != null && shareDialog.getShareAdapter() != null && shareDialog.getShareAdapter().getSsoHandler() != null) {
            shareDialog.getShareAdapter().getSsoHandler().authorizeCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_button://返回
                goBack();
                break;
            case R.id.title_right_button://分享
                showShareDialog();
                break;
            case R.id.morepintuan://更多拼团
                openMainActivity();
                break;
            case R.id.invate_add://邀请好友参团
                // The action depends on the label set in initContentView, so those labels and
                // these comparisons must use the same string resources.
                String title = inviteView.getText().toString();
                if(title.equals(getString(R.string.tuan_web_bottom_moretuan))){
                    openMainActivity();
                }else if(title.equals(getString(R.string.tuan_web_bottom_invate))){
                    showShareDialog();
                }else if(title.equals(getString(R.string.tuan_web_bottom_createtuan))){
                    Intent intent = new Intent(this,GroupWebActivity.class);
                    // Prefers the order's own URL, falling back to the "url" extra when there is
                    // no order.
                    intent.putExtra("url",orderMessage == null?getIntent().getStringExtra("url"):orderMessage.getUrl());
                    startActivity(intent);
                }
                break;
        }
    }

}
