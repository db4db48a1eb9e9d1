/*
 * Shows a grid of share targets and sends a link, title, summary and image to the one the user
 * picks. Construction fills shareItems, binds them to the GridView through the inner adapter, and
 * sets up the QQ and Weibo SDK objects. onItemClick maps a grid position back into that same list,
 * and dispatchShare routes on the item's type string to WeChat, QQ, Qzone, Weibo, SMS, the
 * clipboard or a QR-code activity. When no Weibo token is stored, SSO authorization runs first and
 * its listener resumes the share from the helper's stored fields. Shares that carry an image load
 * it asynchronously and send only from the loader callback.
 */
package com.torvilor.weimai.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvilor.weimai.R;
import com.torvilor.weimai.activity.ProudctQRCodeActivity;
import com.torvilor.weimai.dto.v4.ProductInfoMiddle;
import com.torvilor.weimai.service.PassportService;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ShareGridHelper {
	/**
	 * One grid cell: a drawable resource, the visible label, and the type string that
	 * dispatchShare compares against, so type values must match the branch names there exactly.
	 */
	public class ShareItem {
		public int iconRes;
		public String label;
		public String type;

		public ShareItem(int icon, String label, String type) {
			iconRes = icon;
			this.label = label;
			this.type = type;
		}
	}

	/**
	 * Reads the outer shareItems list directly instead of holding its own copy; it never notifies
	 * the grid itself when that list changes.
	 */
	public class ShareGridAdapter extends BaseAdapter {
		private LayoutInflater inflater = null;

		public ShareGridAdapter(Context context) {
			this.inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// Guards against a null list, although both constructors create it before the adapter
			// exists.
			return shareItems == null ? 0 : shareItems.size();
		}

		@Override
		public Object getItem(int position) {
			// Clicks are resolved by position through onItemClick, not through this method.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ShareItem curItem = shareItems.get(position);

			ViewHolder holder = null;
			if (convertView == null) {
				// Passing the parent with false uses the parent's layout params without attaching
				// the view. The holder stored in the tag lets recycled cells skip findViewById.
				convertView = this.inflater.inflate(R.layout.view_img_with_text, parent, false);
				holder = new ViewHolder();
				holder.icon = ((ImageView) convertView.findViewById(R.id.item_image));
				holder.text = ((TextView) convertView.findViewById(R.id.item_text));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.text.setText(curItem.label);
			holder.icon.setImageResource(curItem.iconRes);

			return convertView;
		}
	}

	public class ViewHolder {
		public ImageView icon;
		public TextView text;
	}

	/**
	 * Receives the result of the SSO flow started in dispatchShare; success resumes the Weibo
	 * share, while cancel or error only shows a toast.
	 */
	class GridWeiboAuthListener implements WeiboAuthListener {

		@Override
		public void onCancel() {
			DebugLog.log("gggg  goto weibo cancel");
			Toast.makeText(context.getApplicationContext(), "微博授权取消", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onComplete(Bundle values) {
			DebugLog.log("gggg  Weibo auth onComplete uid:" + values.getString("uid") + " token:"
					+ values.getString("access_token"));
			// Stores the uid and token so the next Weibo dispatch finds a token and shares
			// directly. Both values are then passed, together with the app user id and token, to
			// PassportService.bindWeibo.
			UserPrefs.setPlatSinaCredentials(values.getString("uid"),
					values.getString("access_token"));
			PassportService.bindWeibo(UserPrefs.getUserId(), UserPrefs.getUserToken(), values.getString("uid"), values.getString("access_token"));
			// Uses the helper's fields rather than the dispatch arguments; these hold the same
			// values because onItemClick passes the fields.
			shareWeibo(shareUrl, shareTitle, shareSummary, shareImageUrl, productId);
		}

		@Override
		public void onWeiboException(WeiboException e) {
			DebugLog.log("gggg  goto weibo exception");
			Toast.makeText(context.getApplicationContext(), "微博授权出错:" + e.getMessage(),
					Toast.LENGTH_LONG).show();
		}

	}

	private static final ImageLoader imageLoader = ImageLoader.getInstance();
	private Context context;
	private GridView gridView;
	private ShareGridAdapter gridAdapter;
	public List<ShareItem> shareItems;
	private String shareUrl;
	private String shareTitle;
	private String shareSummary;
	private String shareImageUrl;
	/**
	 * Stays 0 when the four-argument constructor is used alone.
	 */
	private long productId = 0;
	/**
	 * Together with qrContent, decides which cells buildShareItems adds, so both must be set
	 * before setupGrid runs.
	 */
	private boolean showQrCode = false;
	private String qrContent;

	private IWeiboShareAPI weiboShareApi = null;
	private SsoHandler ssoHandler;
	private com.tencent.tauth.Tencent tencentAuth;
	private AuthInfo authInfo;
	private com.tencent.connect.share.QQShare qqShare;
	private com.tencent.connect.share.QzoneShare qzoneShare;

	public ShareGridHelper(Context context, GridView gridView, String url,
			String title, String summary, String imageUrl, boolean showQrCode, long productId, String qrContent) {
		// The delegated constructor runs setupGrid and initSdks before the share fields below are
		// assigned. This works because building the grid reads only showQrCode and qrContent.
		this(context, gridView, showQrCode, qrContent);
		this.shareUrl = url;
		this.shareTitle = title;
		this.shareSummary = summary;
		this.shareImageUrl = imageUrl;
		this.productId = productId;

	}

	public ShareGridHelper(Context context, GridView gridView, boolean showQrCode,
			String qrContent) {
		// The list must exist before setupGrid, which fills it and hands it to the adapter.
		shareItems = new ArrayList<ShareItem>();
		this.context = context;
		this.gridView = gridView;
		this.showQrCode = showQrCode;
		this.qrContent = qrContent;
		setupGrid();
		initSdks();
	}

	/**
	 * Rebuilds the list from scratch, so calling it again does not duplicate cells. The grid
	 * always gets seven cells, or eight when the QR entry is added.
	 */
	public void buildShareItems() {
		shareItems.clear();
		shareItems.add(new ShareItem(R.drawable.ic_share_weibo, "微博", "WEIBO"));
		shareItems.add(new ShareItem(R.drawable.ic_share_weixin, "微信", "WEIXIN"));
		shareItems.add(new ShareItem(R.drawable.ic_share_pyq, "朋友圈", "PYQ"));
		// With a non-empty qrContent, Qzone comes before QQ; otherwise QQ comes first. Positions
		// shift accordingly, which is consistent because clicks look up the type by position in
		// this same list.
		if (StringUtils.isNotEmpty(qrContent)) {
			shareItems.add(new ShareItem(R.drawable.ic_share_qzone, "QQ空间", "QZONE"));
			shareItems.add(new ShareItem(R.drawable.ic_share_qq, "QQ", "QQ"));
		} else {
			shareItems.add(new ShareItem(R.drawable.ic_share_qq, "QQ", "QQ"));
			shareItems.add(new ShareItem(R.drawable.ic_share_qzone, "QQ空间", "QZONE"));
		}
		shareItems.add(new ShareItem(R.drawable.ic_share_sms, "短信", "SMS"));
		shareItems.add(new ShareItem(R.drawable.ic_share_copy2, "复制链接", "COPY"));
		if (showQrCode || StringUtils.isNotEmpty(qrContent)) {
			shareItems.add(new ShareItem(R.drawable.ic_share_qrcode, "二维码分享", "PRODUCT"));
		}

	}

	private void copyToClipboard() {
		// Below HONEYCOMB only the older text clipboard exists; later versions use ClipData with
		// the label "item_copy". Both paths copy only shareUrl.
		if (AppUtils.getSdkVersion() < Build.VERSION_CODES.HONEYCOMB) {
			ClipboardManager clipboard = (ClipboardManager) context
					.getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(shareUrl);
		} else {
			android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context
					.getSystemService(Context.CLIPBOARD_SERVICE);

			ClipData clip = ClipData.newPlainText("item_copy", shareUrl);
			clipboard.setPrimaryClip(clip);
		}
		Toast.makeText(context.getApplicationContext(), "信息已复制", Toast.LENGTH_LONG).show();
	}

	/**
	 * Routes on the type string; an unrecognized type matches no branch and does nothing.
	 */
	private void dispatchShare(String dispatchType, String url, long productId, String title,
			String summary, String imageUrl) {
		if (dispatchType.equals("PYQ")) {
			// Moments is requested with 2 and a chat with 1; sendWeixin treats any value other
			// than 1 as Moments.
			sendWeixin(2, url, productId, title, summary, imageUrl);
		} else if (dispatchType.equals("WEIXIN")) {
			sendWeixin(1, url, productId, title, summary, imageUrl);
		} else if (dispatchType.equals("QQ")) {
			// 手Q分享
			shareQQ(url, title, summary, imageUrl, productId);
		} else if (dispatchType.equals("QZONE")) {
			// QQ空间
			shareQzone(url, title, summary, imageUrl, productId);
		} else if (dispatchType.equals("WEIBO")) {
			// An empty stored token means Weibo is not yet authorized. SSO needs the context to be
			// an Activity, and the share then runs from GridWeiboAuthListener.onComplete. The
			// handler stays in ssoHandler, which getSsoHandler returns.
			if (TextUtils.isEmpty(UserPrefs.getPlatSinaUserToken())) {
				ssoHandler = new SsoHandler((Activity) context, authInfo);
				ssoHandler.authorize(new GridWeiboAuthListener());
			} else {

				shareWeibo(url, title, summary, imageUrl, productId);
			}
		} else if (dispatchType.equals("SMS")) {
			sendSms(url, productId, title, summary);
		} else if (dispatchType.equals("COPY")) {
			copyToClipboard();
		} else if (dispatchType.equals("PRODUCT")) {
			// This branch does not use the share arguments. It builds a fixed invite product whose
			// URL carries the current user id, and passes it as the "product" extra.
			Intent it = new Intent(context, ProudctQRCodeActivity.class);
			ProductInfoMiddle product = new ProductInfoMiddle();
			product.setItemName("来做我的小伙伴，一起赚钱一起飞");
			product.setItem_url("http://mall.shop.example/activity?c_userid="+UserPrefs.getUserId());
			product.setImg("http://static.shop.example/icon/ic_default_person.png");
			it.putExtra("product", product);
			context.startActivity(it);
		}
	}

	public void onItemClick(int position) {
		dispatchShare(shareItems.get(position).type, shareUrl, productId, shareTitle, shareSummary,
				shareImageUrl);
	}

	/**
	 * The SMS body is only the URL, and the recipient is empty.
	 */
	private void sendSms(String url, long productId, String title, String summary) {
		AppUtils.sendSms((Activity) context, "", url);
	}

	private void sendWeixin(final int type, final String url, long productId, final String title,
			final String summary, String imageUrl) {
		// Checks before building anything, so no image load starts when WeChat is not ready.
		if (!AppUtils.isWxReady()) {
			Toast.makeText(context.getApplicationContext(), "您尚未安装微信", Toast.LENGTH_SHORT).show();
			return;
		}

		final WXWebpageObject wxObject = new WXWebpageObject();
		wxObject.webpageUrl = url;

		final WXMediaMessage msg = new WXMediaMessage(wxObject);
		msg.title = title;
		msg.description = summary;

		// msg is final because the load finishes asynchronously and the callback fills it in; the
		// thumbnail is requested at 100x100.
		imageLoader.loadImage(imageUrl, new com.nostra13.universalimageloader.core.assist.ImageSize(100, 100),
				new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						if (loadedImage != null) {
							// thumbData is set only when a bitmap arrives, so a null bitmap leaves
							// the message without a thumbnail.
							msg.thumbData = BitmapUtil.bitmapToBytes(loadedImage, true);
						}
						com.tencent.mm.sdk.modelmsg.SendMessageToWX.Req req = new com.tencent.mm.sdk.modelmsg.SendMessageToWX.Req();

						// Type 1 maps to transaction "WEIXIN" and scene 0; any other type maps to
						// "PYQ" and scene 1.
						req.transaction = sceneType(type);
						req.message = msg;
						req.scene = (type == 1 ? 0 : 1);

						AppUtils.getWxApi().sendReq(req);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							com.nostra13.universalimageloader.core.assist.FailReason failReason) {
						// A failed load reuses the success path with a null bitmap, so the share
						// still goes out without a thumbnail.
						onLoadingComplete(imageUri, view, null);
					}

					// A cancelled load sends nothing.
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});

	}

	private String sceneType(int scene) {
		return 1 == scene ? String.valueOf("WEIXIN") : String.valueOf("PYQ");
	}

	private void shareQQ(final String url, final String title, final String summary,
			String imageUrl, long productId) {
		if (!AppUtils.isQqInstalled()) {
			Toast.makeText(context.getApplicationContext(), "您尚未安装手机QQ", Toast.LENGTH_SHORT)
					.show();
			return;
		}

		// The keys follow the QQ share SDK's bundle format. The listener below ignores every
		// outcome, so this class gives no feedback after handing off to QQ.
		Bundle params = new Bundle();
		params.putString("title", title);
		params.putString("targetUrl", url);
		params.putString("summary", summary);
		params.putString("imageUrl", imageUrl);
		params.putInt("req_type", 1);
		params.putInt("cflag", 0);

		qqShare.shareToQQ((Activity) context, params, new com.tencent.tauth.IUiListener() {
			@Override
			public void onCancel() {

			}

			@Override
			public void onError(com.tencent.tauth.UiError error) {

			}

			@Override
			public void onComplete(Object response) {

			}
		});
	}

	private void shareQzone(final String url, final String title, final String summary,
			String imageUrl, long productId) {
		if (!AppUtils.isQqInstalled()) {
			Toast.makeText(context.getApplicationContext(), "您尚未安装手机QQ", Toast.LENGTH_SHORT)
					.show();
			return;
		}

		Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", title);
		params.putString("summary", summary);
		params.putString("targetUrl", url);
		ArrayList<String> imgs = new ArrayList<String>();
		imgs.add(imageUrl);
		// Qzone takes the image under the same key, but as a list of URLs; only the one image is
		// added.
		params.putStringArrayList("imageUrl", imgs);

		qzoneShare.shareToQzone((Activity) context, params, new com.tencent.tauth.IUiListener() {
			@Override
			public void onCancel() {
			}

			@Override
			public void onError(com.tencent.tauth.UiError error) {
			}

			@Override
			public void onComplete(Object response) {
			}
		});
	}

	private void initSdks() {
		// Must run before any share call. The QQ and Qzone share objects both reuse the token of
		// this one Tencent instance, the Weibo API is registered once, and authInfo is what
		// dispatchShare's SSO handler uses.
		tencentAuth = com.tencent.tauth.Tencent.createInstance("YOUR_QQ_APP_ID", context);
		qqShare = new com.tencent.connect.share.QQShare(context, tencentAuth.getQQToken());
		qzoneShare = new com.tencent.connect.share.QzoneShare(context, tencentAuth.getQQToken());

		weiboShareApi = WeiboShareSDK.createWeiboAPI(context, "YOUR_SINA_APP_KEY");
		weiboShareApi.registerApp();

		authInfo = new AuthInfo(context, "YOUR_SINA_APP_KEY", "http://auth.example/oauth2/default.html",
				"all");

	}

	private void shareWeibo(String url, String title, String summary, String imageUrl,
			long productId) {
		// Requires both an installed Weibo client and SDK API support, otherwise a toast is shown.
		// A client whose API level is below the threshold gets neither a share nor a toast.
		if (weiboShareApi.isWeiboAppInstalled() && weiboShareApi.isWeiboAppSupportAPI()) {
			int supportApi = weiboShareApi.getWeiboAppSupportAPI();

			// multi-message sharing needs at least this client API level
			if (supportApi >= 10351) {

				final WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
				TextObject textObject = new TextObject();
				// The text is the tag, then the URL directly followed by the summary with no
				// separator; the title is not included.
				textObject.text = "#小店# " + url + summary;

				weiboMessage.textObject = textObject;

				weiboMessage.imageObject = new ImageObject();

				imageLoader.loadImage(imageUrl, new com.nostra13.universalimageloader.core.assist.ImageSize(320, 320),
						new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri, View view) {
							}

							@Override
							public void onLoadingComplete(String imageUri, View view,
									Bitmap loadedImage) {
								// The request goes out only after the 320x320 image has loaded,
								// and it uses the current time in milliseconds as its transaction
								// id.
								weiboMessage.imageObject.setImageObject(loadedImage);
								SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
								request.transaction = String.valueOf(System.currentTimeMillis());
								request.multiMessage = weiboMessage;
								weiboShareApi.sendRequest((Activity) context,
										request);
							}

							// A failed or cancelled load sends nothing and shows no message.
							@Override
							public void onLoadingFailed(String imageUri, View view,
									com.nostra13.universalimageloader.core.assist.FailReason failReason) {
							}

							@Override
							public void onLoadingCancelled(String imageUri, View view) {

							}
						});
			}
		} else {
			Toast.makeText(context.getApplicationContext(), "当前微博客户端不支持SDK分享",
					Toast.LENGTH_SHORT).show();
		}
	}

	private void setupGrid() {
		// Items are built before the adapter is attached, so the grid's first getCount already
		// sees them.
		buildShareItems();
		gridAdapter = new ShareGridAdapter(context);
		gridView.setAdapter(gridAdapter);
	}

	/**
	 * Returns the handler from the most recent Weibo authorization, or null if none has run.
	 */
	public SsoHandler getSsoHandler() {
		return ssoHandler;
	}
}
