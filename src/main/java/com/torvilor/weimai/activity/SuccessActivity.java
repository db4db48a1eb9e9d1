/*
 * Shows the screen reached after an item is saved, and offers to add another item, preview it, or
 * share it by Weibo, SMS, clipboard, WeChat chat, WeChat Moments, QQ or Qzone. onCreate reads the
 * item's name, description, price, image URL and id from the launching Intent once. It then gives
 * each button its own static listener holding the values that button needs, so every share path
 * works from the same item data. The QQ and Qzone share objects are built in onCreate from one
 * Tencent instance and released in onDestroy. WeChat sharing is asynchronous: shareToWeixin
 * prepares the message, and the image loader's callback adds the thumbnail and sends it.
 */
package com.torvilor.weimai.activity;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.torvilor.weimai.R;
import com.torvilor.weimai.ui.BaseActivity;
import com.torvilor.weimai.util.AppUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.torvilor.weimai.util.BitmapUtil;
import com.torvilor.weimai.util.UserPrefs;
import com.torvilor.weimai.util.WeiboShare;

import java.util.ArrayList;

@TargetApi(11)
public class SuccessActivity extends BaseActivity {
	/**
	 * Shared image loader singleton; here it is used only to fetch the thumbnail for WeChat
	 * messages.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Created in onCreate; its QQ token backs both qqShare and qzoneShare, so those two must be
	 * built after it.
	 */
	private com.tencent.tauth.Tencent tencent;
	/**
	 * Package-visible so the static QQ and Qzone listeners can reach the share objects through the
	 * activity; both are released in onDestroy.
	 */
	com.tencent.connect.share.QQShare qqShare;
	com.tencent.connect.share.QzoneShare qzoneShare;

	/**
	 * flag 1 goes to a WeChat chat and any other value to Moments, as mapped in
	 * WeixinShareImageListener. If AppUtils reports WeChat not ready, the method shows a toast and
	 * returns. Nothing is sent from here: the message is completed and sent only when the
	 * thumbnail load succeeds, and a failed load ends in a toast.
	 */
	final void shareToWeixin(int flag,long id,String title,double price,String imgUrl) {
		if (!AppUtils.isWxReady()) {
			Toast.makeText(this, "您尚未安装微信", Toast.LENGTH_SHORT).show();
			return;
		}
		WXWebpageObject webpage = new WXWebpageObject();
		// The link is whatever AppUtils.getItemUrl builds from the id, and the description carries
		// the formatted price, the same pair the QQ and Qzone shares use.
		webpage.webpageUrl = AppUtils.getItemUrl(id);
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = "微卖价:" + AppUtils.formatPrice(price);
		// the message is sent once the 100x100 thumbnail has been loaded
		imageLoader.loadImage(imgUrl, new com.nostra13.universalimageloader.core.assist.ImageSize(100, 100),
				new WeixinShareImageListener(this, msg, flag));
	}

	/**
	 * Appends the current time in milliseconds to msg so each request tag differs. For example,
	 * "webpage" with a clock reading of 123 ms gives "webpage123". A null msg yields the digits
	 * alone.
	 */
	final String appendTimestamp(String msg){
		return msg==null? String.valueOf(System.currentTimeMillis()):new StringBuilder(String.valueOf(msg)).append(System.currentTimeMillis()).toString();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since Android rejects window feature requests once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_item_success);
		((TextView) findViewById(android.R.id.title)).setText("新增商品");
		findViewById(R.id.title_left_button).setVisibility(View.VISIBLE);
		findViewById(R.id.title_left_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SuccessActivity.this.finish();
			}
		});

		// Read once and captured by the listeners. A missing price or id falls back to 0, and
		// missing strings come back null.
		final String itemName = getIntent().getStringExtra("itemName");
		final String itemDesc = getIntent().getStringExtra("desc");
		final double itemPrice = getIntent().getDoubleExtra("itemPrice", 0);
		final String imgUrl = getIntent().getStringExtra("itemImg");
		final long id = getIntent().getLongExtra("itemId", 0);

		tencent=com.tencent.tauth.Tencent.createInstance("YOUR_QQ_APP_ID", this);
		// Both share objects take the token from the Tencent instance created on the line above,
		// so these lines must stay after it.
		qqShare=new com.tencent.connect.share.QQShare(this, tencent.getQQToken());
		qzoneShare=new com.tencent.connect.share.QzoneShare(this, tencent.getQQToken());

		findViewById(R.id.item_success_newone).setOnClickListener(
				new NewItemClickListener(this));
		findViewById(R.id.item_success_prview).setOnClickListener(
				new PreviewItemClickListener(this));

		// Each listener receives copies of the item values it needs, so later changes to the
		// Intent do not reach it.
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
		// Releases the share objects built in onCreate; both were created unconditionally, so
		// neither is null here.
		qqShare.releaseResource();
		qzoneShare.releaseResource();
	}

	/**
	 * 缩略图加载完后发给微信；flag 1 = 会话，其它 = 朋友圈
	 */
	static class WeixinShareImageListener implements ImageLoadingListener {
		/**
		 * Used for the failure toast and to build the transaction tag through appendTimestamp.
		 */
		private final SuccessActivity activity;
		private final WXMediaMessage msg;
		private final int flag;

		WeixinShareImageListener(SuccessActivity activity, WXMediaMessage msg, int flag) {
			this.activity = activity;
			this.msg = msg;
			this.flag = flag;
		}

		@Override
		public void onLoadingStarted(String imageUri, View view) {
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			// A failed thumbnail load ends the share; the message is never sent and the user only
			// sees this toast.
			Toast.makeText(activity, "分享失败", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// Attaches the loaded bitmap as the thumbnail; title, description and link were
			// already filled in by shareToWeixin.
			msg.thumbData = BitmapUtil.bitmapToBytes(loadedImage, true);
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// Gives each send a distinct transaction tag, for example "webpage" followed by the
			// current milliseconds.
			req.transaction = activity.appendTimestamp("webpage");
			req.message = msg;
			// flag 1 gives scene 0 and any other flag gives scene 1; in the WeChat SDK these are
			// the chat session and the timeline.
			req.scene = flag == 1 ? 0 : 1;
			AppUtils.getWxApi().sendReq(req);
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}
	}

	static class NewItemClickListener implements View.OnClickListener {
		private final SuccessActivity activity;

		NewItemClickListener(SuccessActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.startActivity(new Intent(activity, ItemActivity.class));
			// Finishes this screen after starting the editor, so going back from the new editor
			// skips it.
			activity.finish();
		}
	}

	static class PreviewItemClickListener implements View.OnClickListener {
		private final SuccessActivity activity;

		PreviewItemClickListener(SuccessActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(activity, ItemPreviewWebActivity.class);
			// Reads the id from this activity's Intent at click time instead of using a captured
			// value; a missing extra gives 0.
			intent.putExtra("itemId", activity.getIntent().getLongExtra("itemId", 0));
			activity.startActivity(intent);
		}
	}

	static class WeiboShareClickListener implements View.OnClickListener {
		private final SuccessActivity activity;
		private final String itemName;
		private final String itemDesc;
		private final double itemPrice;
		private final String imgUrl;
		private final long id;

		WeiboShareClickListener(SuccessActivity activity, String itemName, String itemDesc, double itemPrice, String imgUrl, long id) {
			this.activity = activity;
			this.itemName = itemName;
			this.itemDesc = itemDesc;
			this.itemPrice = itemPrice;
			this.imgUrl = imgUrl;
			this.id = id;
		}

		@Override
		public void onClick(View v) {
			// Weibo sharing needs a stored Sina token. TextUtils.isEmpty treats both null and ""
			// as missing, and either stops here with a toast.
			if (TextUtils.isEmpty(UserPrefs.getPlatSinaUserToken())) {
				Toast.makeText(activity, "请先绑定新浪微博", Toast.LENGTH_SHORT).show();
				return;
			}
			// The text comes from the same buildShareText call, with the same arguments, as the
			// SMS and copy buttons, so all three share identical text.
			WeiboShare.shareStatus(activity, null, AppUtils.buildShareText(id, itemName, itemPrice, true));
		}
	}

	static class SmsShareClickListener implements View.OnClickListener {
		private final SuccessActivity activity;
		private final long id;
		private final String itemName;
		private final double itemPrice;

		SmsShareClickListener(SuccessActivity activity, long id, String itemName, double itemPrice) {
			this.activity = activity;
			this.id = id;
			this.itemName = itemName;
			this.itemPrice = itemPrice;
		}

		@Override
		public void onClick(View v) {
			// Passes an empty string as the second argument, along with the common share text
			// built from id, name and price.
			AppUtils.sendSms(activity, "", AppUtils.buildShareText(id, itemName, itemPrice, true));
		}
	}

	static class CopyShareClickListener implements View.OnClickListener {
		private final SuccessActivity activity;
		private final long id;
		private final String itemName;
		private final double itemPrice;

		CopyShareClickListener(SuccessActivity activity, long id, String itemName, double itemPrice) {
			this.activity = activity;
			this.id = id;
			this.itemName = itemName;
			this.itemPrice = itemPrice;
		}

		@Override
		public void onClick(View v) {
			ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
			// Places the share text on the system clipboard under the label item_copy, then
			// confirms with a long toast.
			clipboard.setPrimaryClip(ClipData.newPlainText("item_copy", AppUtils.buildShareText(id, itemName, itemPrice, true)));
			Toast.makeText(activity, "商品信息已复制", Toast.LENGTH_LONG).show();
		}
	}

	static class WeixinShareClickListener implements View.OnClickListener {
		private final SuccessActivity activity;
		private final long id;
		private final String itemName;
		private final double itemPrice;
		private final String imgUrl;

		WeixinShareClickListener(SuccessActivity activity, long id, String itemName, double itemPrice, String imgUrl) {
			this.activity = activity;
			this.id = id;
			this.itemName = itemName;
			this.itemPrice = itemPrice;
			this.imgUrl = imgUrl;
		}

		@Override
		public void onClick(View v) {
			// Flag 1 selects scene 0, the chat session, in WeixinShareImageListener.
			activity.shareToWeixin(1, id, itemName, itemPrice, imgUrl);
		}
	}

	static class FriendsShareClickListener implements View.OnClickListener {
		private final SuccessActivity activity;
		private final long id;
		private final String itemName;
		private final double itemPrice;
		private final String imgUrl;

		FriendsShareClickListener(SuccessActivity activity, long id, String itemName, double itemPrice, String imgUrl) {
			this.activity = activity;
			this.id = id;
			this.itemName = itemName;
			this.itemPrice = itemPrice;
			this.imgUrl = imgUrl;
		}

		@Override
		public void onClick(View v) {
			// Any flag other than 1 selects scene 1, so passing 2 shares to Moments.
			activity.shareToWeixin(2, id, itemName, itemPrice, imgUrl);
		}
	}

	static class QqShareClickListener implements View.OnClickListener {
		private final SuccessActivity activity;
		private final String itemName;
		private final long id;
		private final double itemPrice;
		private final String imgUrl;

		QqShareClickListener(SuccessActivity activity, String itemName, long id, double itemPrice, String imgUrl) {
			this.activity = activity;
			this.itemName = itemName;
			this.id = id;
			this.itemPrice = itemPrice;
			this.imgUrl = imgUrl;
		}

		@Override
		public void onClick(View v) {
			// Requires the QQ app; without it the share stops with a toast.
			if (!AppUtils.isQqInstalled()) {
				Toast.makeText(activity, "您尚未安装手机QQ", Toast.LENGTH_SHORT).show();
				return;
			}
			Bundle bundle = new Bundle();
			bundle.putString("title", itemName);
			bundle.putString("targetUrl", AppUtils.getItemUrl(id));
			bundle.putString("summary", "微卖价:" + AppUtils.formatPrice(itemPrice));
			// QQ takes the image as a single string, whereas the Qzone listener has to wrap it in
			// a list under the same key.
			bundle.putString("imageUrl", imgUrl);
			bundle.putInt("req_type", 1);
			bundle.putInt("cflag", 0);
			// The share object comes from onCreate; its result is discarded through
			// EmptyUiListener.
			activity.qqShare.shareToQQ(activity, bundle, new EmptyUiListener());
		}
	}

	static class QzoneShareClickListener implements View.OnClickListener {
		private final SuccessActivity activity;
		private final String itemName;
		private final double itemPrice;
		private final long id;
		private final String imgUrl;

		QzoneShareClickListener(SuccessActivity activity, String itemName, double itemPrice, long id, String imgUrl) {
			this.activity = activity;
			this.itemName = itemName;
			this.itemPrice = itemPrice;
			this.id = id;
			this.imgUrl = imgUrl;
		}

		@Override
		public void onClick(View v) {
			if (!AppUtils.isQqInstalled()) {
				Toast.makeText(activity, "您尚未安装手机QQ", Toast.LENGTH_SHORT).show();
				return;
			}
			Bundle bundle = new Bundle();
			bundle.putInt("req_type", 1);
			bundle.putString("title", itemName);
			bundle.putString("summary", "微卖价:" + AppUtils.formatPrice(itemPrice));
			bundle.putString("targetUrl", AppUtils.getItemUrl(id));
			// Qzone reads imageUrl as a string list, so the single image URL is wrapped in a
			// one-element list.
			ArrayList<String> images = new ArrayList<String>();
			images.add(imgUrl);
			bundle.putStringArrayList("imageUrl", images);
			// Like the QQ path, the outcome is passed to EmptyUiListener and ignored.
			activity.qzoneShare.shareToQzone(activity, bundle, new EmptyUiListener());
		}
	}

	/**
	 * 分享结果不做处理
	 */
	static class EmptyUiListener implements IUiListener {
		@Override
		public void onComplete(Object response) {
		}

		@Override
		public void onError(UiError error) {
		}

		@Override
		public void onCancel() {
		}
	}
}
