/*
 * Prefills an editable share text from the item's id, title and price, shows the item image if one
 * is given, and publishes the text through WeiboShare. send checks that the text is not empty and
 * that a Sina token is saved. It then shows the loading dialog and passes both the dialog and the
 * text to WeiboShare.shareStatus.
 */
package com.torvilor.weimai.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvilor.weimai.R;
import com.torvilor.weimai.ui.BaseActivity;
import com.torvilor.weimai.util.AppUtils;
import com.torvilor.weimai.util.ToastUtils;
import com.torvilor.weimai.util.UserPrefs;
import com.torvilor.weimai.util.WeiboShare;
import com.torvilor.weimai.widget.LoadingDialog;

/**
 * 把商品分享到新浪微博：编辑分享文字后发布（Intent "title"、"price"、"img"、"id"、"desc"）
 */
public class WeiBoShareActivity extends BaseActivity {

    private EditText statusInput;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("title");
        // Missing extras default to 0 for price and id and to null for title and img.
        double price = getIntent().getDoubleExtra("price", 0);
        long itemId = getIntent().getLongExtra("id", 0);
        String img = getIntent().getStringExtra("img");

        setContentView(R.layout.act_weibo_share);
        statusInput = (EditText) findViewById(R.id.share_content);
        statusInput.setText(AppUtils.buildShareText(itemId, title, price, true));
        // When no image URL is given, the image view keeps its layout visibility.
        if (!TextUtils.isEmpty(img)) {
            ImageView imageView = (ImageView) findViewById(R.id.share_img);
            imageView.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(img, imageView);
        }
        setTitleText("分享到微博");
        showBackButton();
        TextView sendButton = (TextView) findViewById(R.id.title_right_button);
        sendButton.setText("发布");
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        // Created once and reused for every send.
        loadingDialog = new LoadingDialog(this, 1, true, "正在发布…");
    }

    private void send() {
        String status = statusInput.getText().toString().trim();
        if (TextUtils.isEmpty(status)) {
            ToastUtils.showToast(this, "请输入分享内容");
            return;
        }
        // Only checks that a saved token exists, not whether it still works.
        if (TextUtils.isEmpty(UserPrefs.getPlatSinaUserToken())) {
            ToastUtils.showToast(this, "请先绑定新浪微博");
            return;
        }
        // The dialog is shown before the call and handed to WeiboShare along with the text.
        loadingDialog.show();
        WeiboShare.shareStatus(this, loadingDialog, status);
    }
}
