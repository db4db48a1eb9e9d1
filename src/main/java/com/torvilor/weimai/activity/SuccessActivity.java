package com.torvilor.weimai.activity;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.torvilor.weimai.R;
import com.torvilor.weimai.ui.BaseActivity;
import com.torvilor.weimai.utils.AppUtils;
import com.torvilor.weimai.widget.b.b.f_2;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

@TargetApi(11)
public class SuccessActivity extends BaseActivity {
	private f_2 imageLoader = f_2.a();

	private com.tencent.tauth.c tencent;
	com.tencent.connect.c.a_2 qqShare;
	com.tencent.connect.c.d qzoneShare;

	final void shareToWeixin(int flag,long id,String title,double price,String imgUrl) {
		if (!AppUtils.isWeixinInstalled()) {
			Toast.makeText(this, "您尚未安装微信", 0).show();
			return;
		}
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = AppUtils.getItemUrl(id);
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = "微卖价:" + AppUtils.formatMoney(price);
		// the message is sent once the 100x100 thumbnail has been loaded
		imageLoader.a(imgUrl, new com.torvilor.weimai.widget.b.b.a.h(100, 100),
				new WeixinShareImageListener(this, msg, flag));
	}

	final String appendTimestamp(String msg){
		return msg==null? String.valueOf(System.currentTimeMillis()):new StringBuilder(String.valueOf(msg)).append(System.currentTimeMillis()).toString();
	}

	@Override
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		requestWindowFeature(1);
		setContentView(R.layout.act_item_success);
		((TextView) findViewById(android.R.id.title)).setText("新增商品");
		findViewById(R.id.title_left_button).setVisibility(0);
		findViewById(R.id.title_left_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View paramAnonymousView) {
				SuccessActivity.this.finish();
			}
		});

		final String itemName = getIntent().getStringExtra("itemName");
		final String itemDesc = getIntent().getStringExtra("desc");
		final double itemPrice = getIntent().getDoubleExtra("itemPrice", 0);
		final String imgUrl = getIntent().getStringExtra("itemImg");
		final long id = getIntent().getLongExtra("itemId", 0);

		tencent=com.tencent.tauth.c.a("YOUR_QQ_APP_ID", this);
		qqShare=new com.tencent.connect.c.a_2(this, tencent.b());
		qzoneShare=new com.tencent.connect.c.d(this, tencent.b());

		findViewById(R.id.item_success_newone).setOnClickListener(
				new NewItemClickListener(this));
		findViewById(R.id.item_success_prview).setOnClickListener(
				new PreviewItemClickListener(this));

		findViewById(R.id.dialog_weibo).setOnClickListener(
				new WeiboShareClickListener(this, itemName, itemDesc, itemPrice, imgUrl, id));
		findViewById(R.id.dialog_sms).setOnClickListener(
				new SmsShareClickListener(this, id, itemName, itemPrice));
		findViewById(R.id.dialog_copy).setOnClickListener(
				new CopyShareClickListener(this, id, itemName, itemPrice));
		findViewById(R.id.dialog_weixin).setOnClickListener(
				new WeixinShareClickListener(this, id, itemName, itemPrice, imgUrl));
		findViewById(R.id.dialog_friends).setOnClickListener(
				new FriendsShareClickListener(this, id, itemName, itemPrice, imgUrl));
		findViewById(R.id.dialog_qq).setOnClickListener(
				new QqShareClickListener(this, itemName, id, itemPrice, imgUrl));
		findViewById(R.id.dialog_qzone).setOnClickListener(
				new QzoneShareClickListener(this, itemName, itemPrice, id, imgUrl));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		qqShare.a();
		qzoneShare.a();
	}
}
